package com.mitavik.crimeapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a list of bitmaps as square cells of a grid.
 */
public class GridViewImageAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Bitmap> images;

    public GridViewImageAdapter(Activity activity, ArrayList<Bitmap> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.grid_image_size);
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
        }
        imageView.setImageBitmap(images.get(position));
        return imageView;
    }
}
