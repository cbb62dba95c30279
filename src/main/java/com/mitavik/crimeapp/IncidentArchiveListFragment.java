/*
 * Shows saved incident reports read back from the app's private files directory. A tap opens a
 * report in IncidentSummaryActivity, and a long press offers to delete it. onCreateView binds the
 * list view, then refreshAdapter calls getModel, which deserializes each matching file into an
 * IncidentModel and passes the new list to a fresh adapter. After a confirmed delete, the
 * incident's image files and record file are removed and refreshAdapter rebuilds the list from
 * disk.
 */
package com.mitavik.crimeapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class IncidentArchiveListFragment extends Fragment{

    private ListView mListview;
    /**
     * Reassigned by each getModel call; tap positions index into it, so it must stay the same list
     * that was handed to the current adapter.
     */
    List<IncidentModel> listIncidents;
    Context context;

    private IncidentArchiveArrayAdapter adapter;

    public IncidentArchiveListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.archive_listview, container,
                false);



        mListview = (ListView) view.findViewById(R.id.listview);
        // Kept for the delete confirmation dialog, which is built inside a listener where this is
        // not a Context.
        context = getActivity();


        // Must run after mListview is found, because refreshAdapter sets the adapter on it.
        refreshAdapter();



        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {



            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                IncidentModel incident = listIncidents.get(position);

                Intent i = new Intent(getActivity(), IncidentSummaryActivity.class);
                i.putExtra("incidentid", incident.getId());
                i.putExtra("category", incident.getCategory());
                i.putExtra("description", incident.getDescription());
                i.putExtra("latitude", incident.getLatitude());
                i.putExtra("longitude", incident.getLongitude());
                i.putExtra("imagecount", incident.getImageCount());
                // Tells the summary screen it was opened from the archive rather than from a new
                // report.
                i.putExtra("activitystate", Global.getInstance().archiveactivitystate);
                startActivity(i);

            }
        });

        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

                final IncidentModel selectedIncident = adapter.getItem(position);



                AlertDialog.Builder builder = new AlertDialog.Builder(context);


                builder.setMessage("Are you sure you want to delete this Incident?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File path = getActivity().getBaseContext().getFilesDir();

                        // Image files are numbered from 1, so an incident with id 7 and two images
                        // deletes incident_7_image1.png and incident_7_image2.png.
                        for (int i = 0; i < selectedIncident.getImageCount(); i++) {

                            //Get FileName
                            String fileName =  "incident_" + selectedIncident.getId() + "_image"+ (i+1) + ".png";
                            File file = new File(path, fileName);
                            if(file.exists()){
                                file.delete();
                            }

                        }

                        //Get FileName
                        String fileName =  "incident_" + selectedIncident.getId() + ".incident";
                        // The serialized record is removed last; once it is gone, the refresh
                        // below no longer finds this incident.
                        File file = new File(path, fileName);
                        if(file.exists()){
                            file.delete();
                        }

                        refreshAdapter();

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }});


        return view;
    }


    /**
     * Builds a new adapter over a freshly read list instead of updating the old one, so each call
     * rereads the whole directory.
     */
    public void refreshAdapter(){

        adapter = new IncidentArchiveArrayAdapter(getActivity(), R.layout.archive_rowlayout, getModel());

        mListview.setAdapter(adapter);

    }

    private List<IncidentModel> getModel() {
        listIncidents = new ArrayList<IncidentModel>();

        // Context.getFilesDir( ) returns something like
        // "/data/data/com.yourapplicationname/files"
        String folderPath = getActivity().getBaseContext().getFilesDir()
                + "";

        // Read the folder contents
        File folder = new File( folderPath );

        for( String filename : folder.list() ) {

            // Any name containing "incident" matches, including the incident_<id>_imageN.png
            // files; those cannot be read as serialized objects, fall into the IOException catch
            // and are skipped.
            if (filename.contains("incident")) {

                FileInputStream fis = null;
                ObjectInputStream is = null;
                IncidentModel incidentModel = null;

                try {
                    File file = new File(folder, filename);
                    fis = new FileInputStream(file);
                    is = new ObjectInputStream(fis);
                    // A file that fails to read is only logged, and the loop moves on to the next
                    // file.
                    incidentModel = (IncidentModel) is.readObject();

                    listIncidents.add(incidentModel);

                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Closing fis here releases the file even when readObject throws before
                    // is.close() is reached.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }


        }

        return listIncidents;
    }
}
