package com.mitavik.crimeapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

/**
 * Category rows with a checkbox each. Ticking the box sets the model's selected flag, which the
 * list fragment reads when Next is pressed.
 */
public class IncidentCategoryArrayAdapter extends ArrayAdapter<IncidentCategoryModel> {

    private final Activity context;

    public IncidentCategoryArrayAdapter(Activity context, List<IncidentCategoryModel> list) {
        super(context, R.layout.incident_category_rowlayout, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.incident_category_rowlayout, parent, false);
        }
        TextView label = (TextView) view.findViewById(R.id.label);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        final IncidentCategoryModel model = getItem(position);

        // A recycled row keeps its old listener, so it is dropped before the box is set.
        check.setOnCheckedChangeListener(null);
        label.setText(model.name);
        check.setChecked(model.selected);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.selected = isChecked;
            }
        });
        return view;
    }
}
