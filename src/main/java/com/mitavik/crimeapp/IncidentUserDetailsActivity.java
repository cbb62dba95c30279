/*
 * Third step of an incident report: collects the reporter's name, phone and email, then on next
 * asks where the incident happened. Choosing the current location reads the shared location from
 * Global. If that holds a fix, it opens IncidentUploadImageActivity with every earlier field plus
 * coordinates. Choosing a custom location opens MapViewActivity with the same fields but no
 * coordinates. Category and description come from the intent that started this screen and pass on
 * unchanged, while the three contact fields are sent as typed, even if empty.
 */
package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

public class IncidentUserDetailsActivity extends Activity {

    /**
     * Needed by the no-location alert, which is built inside a dialog listener where this refers
     * to the listener.
     */
    Context context;

    private EditText userName;
    private EditText contactNo;
    private EditText email;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_userdetails_activity);

        context = this;

        // Nothing checks these fields before next, so empty strings can be forwarded.
        userName = (EditText) findViewById(R.id.nameEditText);
        contactNo = (EditText) findViewById(R.id.phoneEditText);
        email = (EditText) findViewById(R.id.emailEditText);


        mActionBar = getActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        mActionBar.setIcon(R.drawable.logo_mywatch);

        mActionBar.setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.incident_report_menu, menu);						//Inflate menu resource file.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.action_next:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Incident Location");
                // The item order fixes the which values handled below: 0 for current location, 1
                // for custom location.
                builder.setItems(new CharSequence[]
                                {"Use Current Location", "Set Custom Location"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The intent that opened this activity, holding the category and
                                // description from the previous screens.
                                Intent intent = getIntent();

                                switch (which) {
                                    case 0: //use current location

                                        // A latitude or longitude of exactly 0 counts as no fix;
                                        // Global starts with both at 0, so until a real location
                                        // is stored there, this branch shows the alert.
                                        if (Global.getInstance().currentLoc != null && Global.getInstance().currentLoc.getLatitude()!= 0.000 && Global.getInstance().currentLoc.getLongitude()!= 0.000) {
                                            Intent i = new Intent(IncidentUserDetailsActivity.this, IncidentUploadImageActivity.class);
                                            i.putExtra("category", (String) intent.getSerializableExtra("category"));
                                            i.putExtra("description", (String) intent.getSerializableExtra("description"));
                                            i.putExtra("name", userName.getText().toString());
                                            i.putExtra("contactno", contactNo.getText().toString());
                                            i.putExtra("email", email.getText().toString());
                                            // Tags the flow as a new report, using the shared
                                            // constant from Global.
                                            i.putExtra("activitystate", Global.getInstance().reportactivitystate);
                                            // Coordinates are read from Global when the option is
                                            // tapped, not when this screen opened.
                                            i.putExtra("latitude", Double.valueOf(Global.getInstance().currentLoc.getLatitude()));
                                            i.putExtra("longitude", Double.valueOf(Global.getInstance().currentLoc.getLongitude()));

                                            startActivity(i);


                                        } else {

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                            alertDialogBuilder.setTitle("Alert");

                                            alertDialogBuilder
                                                    .setMessage("You location could not be found right now, please use scustom location")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            alertDialog.show();

                                        }

                                        break;
                                    case 1: //set custom location

                                        // No coordinates are sent here; besides the target
                                        // activity, the only difference is the set-location state
                                        // tag.
                                        Intent i = new Intent(IncidentUserDetailsActivity.this, MapViewActivity.class);
                                        i.putExtra("category", (String)intent.getSerializableExtra("category"));
                                        i.putExtra("description", (String)intent.getSerializableExtra("description"));
                                        i.putExtra("name", userName.getText().toString());
                                        i.putExtra("contactno", contactNo.getText().toString());
                                        i.putExtra("email", email.getText().toString());
                                        i.putExtra("activitystate", Global.getInstance().setlocationactivitystate);
                                        startActivity(i);

                                        break;
                                }
                            }
                        });
                builder.show();

                // The location choice is handled in the dialog listener; returning true here only
                // consumes the menu press.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
