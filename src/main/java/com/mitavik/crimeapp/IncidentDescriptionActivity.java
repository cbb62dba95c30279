/*
 * Second step of an incident report: collects a free-text description and, on next, forwards it
 * with the category string it received to IncidentUserDetailsActivity. Empty text produces an
 * alert, and the user stays on this screen.
 */
package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

public class IncidentDescriptionActivity extends Activity {

    private EditText descriptionEditText;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_description_activity);

        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        // Gives the text box focus at once so typing can start without a tap.
        descriptionEditText.requestFocus();

        mActionBar = getActionBar();
        // Black action bar with the logo as icon and an empty title, the same styling the next
        // screen sets.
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

                // Only zero length is rejected; text made only of spaces passes.
                if (descriptionEditText.getText().toString().length() > 0) {

                    Intent intent = getIntent();

                    Intent i = new Intent(this, IncidentUserDetailsActivity.class);
                    // The category arrives as a String extra; reading it through
                    // getSerializableExtra works because String is Serializable, and the cast
                    // restores the type.
                    i.putExtra("category", (String) intent.getSerializableExtra("category"));
                    i.putExtra("description", descriptionEditText.getText().toString());
                    startActivity(i);
                }else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setTitle("Alert");

                    alertDialogBuilder
                            .setMessage("You have not entered any text!")
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
                // Handled in both branches, so the next item never falls through to the default
                // handler.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
