package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest extends AppTestBase {

    static ListView archive(MainActivity main) {
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        idle();
        return (ListView) main.findViewById(R.id.listview);
    }

    @Test
    public void submittedReportIsListedAndOpensWithItsImages() throws Exception {
        SubmitTest.submit(ReportFlowTest.summary(startMain(), "", 2));
        MainActivity main = startMain();
        ListView list = archive(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Arson,Drugs", ((TextView) list.getChildAt(0).findViewById(R.id.categoryTextView)).getText().toString());
        assertEquals("Car set alight", ((TextView) list.getChildAt(0).findViewById(R.id.descriptionTextView)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        IncidentSummaryActivity summary = next(main, IncidentSummaryActivity.class);
        assertEquals("Get Feedback", ((Button) summary.findViewById(R.id.selectButton)).getText().toString());
        GridView grid = (GridView) summary.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(41, Global.getInstance().imageArray.get(1).getWidth());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        FullScreenActivity full = next(summary, FullScreenActivity.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) full.findViewById(R.id.fullImageView)).getDrawable();
        assertSame(Global.getInstance().imageArray.get(1), shown.getBitmap());

        summary.findViewById(R.id.selectButton).performClick();
        assertEquals("1", started(summary, FeedbackListActivity.class).getStringExtra("incidentid"));
    }

    @Test
    public void longPressDeletesOnYesOnly() throws Exception {
        MainActivity main = startMain();
        File files = main.getFilesDir();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(files, "incident_7.incident")));
        out.writeObject(new IncidentModel("7", "Window smashed", "Vandalism", -33.9, 18.4, "2026-12-01 10:00:00", 2, "/incidents/7/"));
        out.close();
        for (int i = 1; i <= 2; i++) {
            ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(files, "incident_7_image" + i + ".png"));
        }
        ListView list = archive(main);
        assertEquals(1, list.getAdapter().getCount());

        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(3, files.list().length);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, files.list().length);
    }

    @Test
    public void shareOpensAChooserWithTheText() {
        Intent intent = new Intent().putExtra("activitystate", Global.getInstance().archiveactivitystate).putExtra("incidentid", "3");
        IncidentSummaryActivity summary = Robolectric.buildActivity(IncidentSummaryActivity.class, intent).setup().get();
        shadowOf(summary).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this crime", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share this crime", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    static MapViewActivity aoiMap(String state) {
        Intent intent = new Intent().putExtra("activitystate", Global.getInstance().aoictivitystate).putExtra("state", state)
                .putExtra("searchradius", 5).putExtra("latitude", -26.2).putExtra("longitude", 28.04);
        return Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
    }

    @Test
    public void createdAreaOfInterestTakesTheLongPressedPoint() {
        MapViewActivity screen = aoiMap("Created");
        GoogleMap map = ReportFlowTest.map(screen);
        assertTrue(map.getMarkers().isEmpty());
        map.performLongClick(new LatLng(-33.95, 18.47));
        assertEquals(1, map.getMarkers().size());
        assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(-33.95, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(-33.95, Global.getInstance().aoiLoc.getLatitude(), 1e-9);
        assertEquals(18.47, Global.getInstance().aoiLoc.getLongitude(), 1e-9);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void otherAreaOfInterestStateShowsTheGivenPointOnly() {
        MapViewActivity screen = aoiMap("Active");
        GoogleMap map = ReportFlowTest.map(screen);
        map.performLongClick(new LatLng(-33.95, 18.47));
        assertEquals(1, map.getMarkers().size());
        assertEquals(28.04, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(-26.2, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
        assertFalse(shadowOf(screen).getResultCode() == Activity.RESULT_OK);
    }
}
