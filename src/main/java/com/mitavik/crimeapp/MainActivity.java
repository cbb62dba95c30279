package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The launcher. Its action-bar tabs hold the three parts of the app: reporting an incident,
 * searching an area and the archive of sent reports. It also keeps Global.currentLoc up to date
 * for the "Use Current Location" step.
 */
public class MainActivity extends Activity implements LocationListener {

    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionBar.setIcon(R.drawable.logo_mywatch);
        actionBar.setTitle("");
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(actionBar, "Report", new IncidentCategoryListFragment());
        addTab(actionBar, "Search area", new SearchAreaFragment());
        addTab(actionBar, "Archive", new IncidentArchiveListFragment());

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void addTab(ActionBar actionBar, String text, Fragment fragment) {
        // After a recreation the restored fragment stands for its tab, hidden until it is selected.
        Fragment restored = getFragmentManager().findFragmentByTag(text);
        if (restored != null) {
            getFragmentManager().beginTransaction().detach(restored).commit();
            getFragmentManager().executePendingTransactions();
            fragment = restored;
        }
        actionBar.addTab(actionBar.newTab().setText(text).setTabListener(new TabListener(fragment, text)));
    }

    @Override
    public void onLocationChanged(Location location) {
        Global.getInstance().currentLoc = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Shows its fragment while its tab is selected; a detached fragment rebuilds its view on return. */
    private static class TabListener implements ActionBar.TabListener {

        private final Fragment fragment;
        private final String tag;

        TabListener(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment.isDetached()) {
                ft.attach(fragment);
            } else {
                ft.add(android.R.id.content, fragment, tag);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.detach(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
