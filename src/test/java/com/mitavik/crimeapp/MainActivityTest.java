package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheThreePartsAndFollowsTheLocation() {
        MainActivity main = startMain();
        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        String[] parts = {"Report", "Search area", "Archive"};
        Class<?>[] fragments = {IncidentCategoryListFragment.class, SearchAreaFragment.class, IncidentArchiveListFragment.class};
        for (int i = 0; i < 3; i++) {
            bar.selectTab(bar.getTabAt(i));
            idle();
            assertEquals(parts[i], bar.getTabAt(i).getText());
            assertTrue(fragments[i].isInstance(main.getFragmentManager().findFragmentById(android.R.id.content)));
        }

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.92);
        fix.setLongitude(18.42);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(-33.92, Global.getInstance().currentLoc.getLatitude(), 1e-9);
        assertEquals(18.42, Global.getInstance().currentLoc.getLongitude(), 1e-9);
    }
}
