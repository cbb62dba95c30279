/*
 * Presents a fixed checklist of incident categories as the first step of a report. When the user
 * presses next in the options menu, it passes the chosen names on to IncidentDescriptionActivity.
 * getModel builds the list once in onCreateView, and onOptionsItemSelected later reads each
 * model's selected flag from the same categoryList the adapter was given. With nothing selected,
 * it shows an alert instead of moving on.
 */
package com.mitavik.crimeapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class IncidentCategoryListFragment extends Fragment{

    private ListView mListview;
    ArrayAdapter<IncidentCategoryModel> adapter;
    Context context;
    /**
     * Held so the menu handler reads the selected flags of the same objects that were passed to
     * the adapter.
     */
    private List<IncidentCategoryModel> categoryList;

    public IncidentCategoryListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.incident_category_listview, container,
                false);

        context = getActivity();
        mListview = (ListView) view.findViewById(R.id.listview);

        categoryList = getModel();
        adapter = new IncidentCategoryArrayAdapter(getActivity(), categoryList);

        mListview.setAdapter(adapter);


        // Without this the fragment's onCreateOptionsMenu is not called and the next action does
        // not appear.
        setHasOptionsMenu(true);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	    //Called when invalidateOptionsMenu() is fired
        inflater.inflate(R.menu.incident_report_menu, menu);	            //Load menu resource file
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.action_next:

                // Appends a comma after every selected name; with Arson and Fraud selected this
                // builds "Arson,Fraud," and setLength below trims it to "Arson,Fraud".
                StringBuilder buff = new StringBuilder();
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).selected){
                        buff.append(categoryList.get(i).name);
                        buff.append(",");
                    }
                }

                // An empty buffer means no entry was selected, which is the only case that shows
                // the alert.
                if (buff.length() > 0){

                    buff.setLength(buff.length() - 1);


                    Intent i = new Intent(getActivity(), IncidentDescriptionActivity.class);
                    // A single comma-separated string; the description and user-details screens
                    // forward it unchanged under the same key.
                    i.putExtra("category", buff.toString());
                    startActivity(i);

                }else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setTitle("Alert");

                    alertDialogBuilder
                            .setMessage("You have not selected any categories")
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }

                // Returned from both branches, so the press counts as handled even when the alert
                // is shown.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * The order here is the display order: 29 entries, ending with Other. None of the names
     * contain a comma, so each stays distinct in the joined string built on next.
     */
    private List<IncidentCategoryModel> getModel() {
        List<IncidentCategoryModel> listCategories = new ArrayList<IncidentCategoryModel>();

        listCategories.add(get("Animal Cruelty"));
        listCategories.add(get("Arson"));
        listCategories.add(get("Break In - Business"));
        listCategories.add(get("Break In - Car"));
        listCategories.add(get("Break In - House"));
        listCategories.add(get("Break In - Other"));
        listCategories.add(get("Corruption"));
        listCategories.add(get("Domestic Violence"));
        listCategories.add(get("Drugs"));
        listCategories.add(get("Fraud"));
        listCategories.add(get("Hijacking"));
        listCategories.add(get("Illegal Possessions"));
        listCategories.add(get("Kidnapping"));
        listCategories.add(get("Littering"));
        listCategories.add(get("Missing Person"));
        listCategories.add(get("Mugging"));
        listCategories.add(get("Murder"));
        listCategories.add(get("Noise"));
        listCategories.add(get("Prostitution"));
        listCategories.add(get("Racism"));
        listCategories.add(get("Rape"));
        listCategories.add(get("Reckless Driving"));
        listCategories.add(get("Robbery"));
        listCategories.add(get("Sexual Assault"));
        listCategories.add(get("Shooting"));
        listCategories.add(get("Shoplifting"));
        listCategories.add(get("Trespassing"));
        listCategories.add(get("Vandalism"));
        listCategories.add(get("Other"));

        return listCategories;
    }

    /**
     * Each call creates a separate model, so no selection state is shared between entries.
     */
    private IncidentCategoryModel get(String s) {
        return new IncidentCategoryModel(s);
    }
}
