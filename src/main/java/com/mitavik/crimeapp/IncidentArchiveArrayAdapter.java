package com.mitavik.crimeapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Archive rows: category, description and the time the report was saved.
 */
public class IncidentArchiveArrayAdapter extends ArrayAdapter<IncidentModel> {

    private final int resource;

    public IncidentArchiveArrayAdapter(Context context, int resource, List<IncidentModel> incidents) {
        super(context, resource, incidents);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        IncidentModel incident = getItem(position);
        ((TextView) view.findViewById(R.id.categoryTextView)).setText(incident.getCategory());
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(incident.getDescription());
        ((TextView) view.findViewById(R.id.timestampTextView)).setText(incident.getTimestamp());
        return view;
    }
}
