/*
 * Starts MainActivity under Robolectric and checks its three action-bar tabs, that a simulated GPS
 * fix reaches the shared Global.currentLoc, and that the tabs still behave after the activity is
 * recreated.
 */
package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    /** Each tab shows its part, and only that one. */
    static void assertTabs(MainActivity main) {
        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        String[] parts = {"Report", "Search area", "Archive"};
        Class<?>[] fragments = {IncidentCategoryListFragment.class, SearchAreaFragment.class, IncidentArchiveListFragment.class};
        for (int i = 0; i < 3; i++) {
            bar.selectTab(bar.getTabAt(i));
            idle();
            assertEquals(parts[i], bar.getTabAt(i).getText());
            assertTrue(fragments[i].isInstance(main.getFragmentManager().findFragmentById(android.R.id.content)));
            // After each tab is selected, exactly one child view must sit under
            // android.R.id.content. So the previous tab's fragment view has been replaced rather
            // than stacked.
            assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void startShowsTheThreePartsAndFollowsTheLocation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTabs(main);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.92);
        fix.setLongitude(18.42);
        // The fix is fed to the app through Robolectric's shadow LocationManager as a GPS update.
        // The test then expects Global's currentLoc to hold the same coordinates.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(-33.92, Global.getInstance().currentLoc.getLatitude(), 1e-9);
        assertEquals(18.42, Global.getInstance().currentLoc.getLongitude(), 1e-9);

        // Recreated, as after a rotation.
        assertTabs(controller.recreate().get());
    }
}
