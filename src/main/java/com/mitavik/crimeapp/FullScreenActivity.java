package com.mitavik.crimeapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one image of Global.imageArray, the one at the "imageIndex" extra, filling the screen.
 */
public class FullScreenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_image_activity);

        int imageIndex = getIntent().getIntExtra("imageIndex", 0);
        ImageView imageView = (ImageView) findViewById(R.id.fullImageView);
        imageView.setImageBitmap(Global.getInstance().imageArray.get(imageIndex));
    }
}
