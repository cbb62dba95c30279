/*
 * Drives the incident report wizard through Robolectric one screen at a time: categories on
 * MainActivity, then the description, the user details, a location choice, the image upload and
 * the summary. Each helper builds on the one before it, so summary() runs every earlier step, and
 * most helpers return the next screen or the intent it started. Robolectric only records started
 * intents, so helpers that go past one build that activity from the intent themselves. The tests
 * check that every step passes its extras on, that steps refuse to continue without input, and
 * that the summary shows what was entered.
 */
package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReportFlowTest extends AppTestBase {

    /**
     * Reads the message of the newest alert dialog. String.valueOf turns a null message into the
     * text "null", so a missing message fails the comparison instead of throwing.
     */
    static String alertText() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void assertAlertAndNothingStarted(Activity screen, String message) {
        idle();
        assertEquals(message, alertText());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    static GoogleMap map(Activity screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static IncidentDescriptionActivity categories(MainActivity main, String... names) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Requires the list to offer 29 categories. Adding or removing one in the app breaks every
        // test that starts here.
        assertEquals(29, list.getAdapter().getCount());
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each requested name is looked up across all rows, and a name with no matching
                // row is silently skipped. The check box clicked belongs to a row view the adapter
                // builds afresh for that position.
                if (((IncidentCategoryModel) list.getAdapter().getItem(i)).name.equals(name)) {
                    ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.check)).performClick();
                }
            }
        }
        shadowOf(main).clickMenuItem(R.id.action_next);
        return next(main, IncidentDescriptionActivity.class);
    }

    static IncidentUserDetailsActivity details(MainActivity main) {
        // Always ticks Arson and Drugs and types "Car set alight", the values the tests below
        // expect in later extras.
        IncidentDescriptionActivity description = categories(main, "Arson", "Drugs");
        ((EditText) description.findViewById(R.id.descriptionEditText)).setText("Car set alight");
        shadowOf(description).clickMenuItem(R.id.action_next);
        return next(description, IncidentUserDetailsActivity.class);
    }

    /** Steps 1-3 with the given details, then "Use Current Location" (0) or "Set Custom Location" (1). */
    static Intent chooseLocation(MainActivity main, int choice, String name, String phone, String email) {
        IncidentUserDetailsActivity details = details(main);
        ((EditText) details.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) details.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) details.findViewById(R.id.emailEditText)).setText(email);
        shadowOf(details).clickMenuItem(R.id.action_next);
        // Pressing Next on the details screen opens a choice dialog, and clicking item 0 or 1
        // picks the location mode. The intent started by that choice is returned, or null when
        // nothing was started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
        return shadowOf(details).getNextStartedActivity();
    }

    static void giveFix(MainActivity main, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Tests call this before chooseLocation with choice 0, which otherwise starts nothing.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** Picks an image file as the chooser would hand it back. */
    static void addPhoto(IncidentUploadImageActivity screen, int width, int height) throws Exception {
        // A real PNG of the requested size is written, so the app decodes an image whose width can
        // be checked later; for example, 41 for the second photo from images().
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        screen.findViewById(R.id.addImageButton).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Robolectric does not run the chooser, so its answer is delivered by hand: RESULT_OK with
        // the file's Uri as data, matched to the pick intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Steps 1-3 from a current-location fix, then the images screen with the given number of photos. */
    static IncidentUploadImageActivity images(MainActivity main, String name, int photos) throws Exception {
        giveFix(main, -33.92, 18.42);
        Intent images = chooseLocation(main, 0, name, "", "");
        // The upload screen is built from the intent chooseLocation returned, because Robolectric
        // records started activities but does not launch them.
        IncidentUploadImageActivity upload = Robolectric.buildActivity(IncidentUploadImageActivity.class, images).setup().get();
        for (int i = 0; i < photos; i++) {
            // Photo i is 40 + i pixels wide and 30 high, giving widths 40, 41, 42 and so on, so
            // each photo can be told apart.
            addPhoto(upload, 40 + i, 30);
        }
        return upload;
    }

    static IncidentSummaryActivity toSummary(IncidentUploadImageActivity upload) {
        shadowOf(upload).clickMenuItem(R.id.action_next);
        return next(upload, IncidentSummaryActivity.class);
    }

    /** Steps 1-4 with the given number of photos, up to the summary. */
    static IncidentSummaryActivity summary(MainActivity main, String name, int photos) throws Exception {
        return toSummary(images(main, name, photos));
    }

    @Test
    public void tickedCategoriesGoToTheDescriptionJoined() {
        IncidentDescriptionActivity description = categories(startMain(), "Arson", "Drugs");
        assertEquals("Arson,Drugs", description.getIntent().getStringExtra("category"));
    }

    @Test
    public void eachStepRefusesToGoOnWithoutItsInput() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_next);
        assertAlertAndNothingStarted(main, "You have not selected any categories");

        // "Noise" alone passes the first step. The description stays empty, so the second step
        // must alert.
        IncidentDescriptionActivity description = categories(main, "Noise");
        shadowOf(description).clickMenuItem(R.id.action_next);
        assertAlertAndNothingStarted(description, "You have not entered any text!");
    }

    @Test
    public void descriptionGoesToDetailsWithTheCategory() {
        Intent intent = details(startMain()).getIntent();
        assertEquals("Arson,Drugs", intent.getStringExtra("category"));
        assertEquals("Car set alight", intent.getStringExtra("description"));
    }

    @Test
    public void currentLocationNeedsAFix() {
        // With no fix given, choice 0 starts nothing and the alert below is shown instead.
        assertNull(chooseLocation(startMain(), 0, "", "", ""));
        assertEquals("You location could not be found right now, please use scustom location", alertText());

        MainActivity main = startMain();
        giveFix(main, -33.92, 18.42);
        Intent images = chooseLocation(main, 0, "Ann", "0821234567", "ann@example.org");
        assertEquals(IncidentUploadImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("Arson,Drugs", images.getStringExtra("category"));
        assertEquals("Car set alight", images.getStringExtra("description"));
        assertEquals("Ann", images.getStringExtra("name"));
        assertEquals("0821234567", images.getStringExtra("contactno"));
        assertEquals("ann@example.org", images.getStringExtra("email"));
        assertEquals(-33.92, images.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(18.42, images.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void customLocationIsTheLongPressedPoint() {
        Intent mapIntent = chooseLocation(startMain(), 1, "Ann", "", "");
        // Choice 1 opens the map screen, marked with Global's set-location state.
        assertEquals(Global.getInstance().setlocationactivitystate, mapIntent.getStringExtra("activitystate"));
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, mapIntent).setup().get();
        shadowOf(map).clickMenuItem(R.id.action_next);
        assertAlertAndNothingStarted(map, "You have not selected a location");

        // The long press reaches the app only through the long-click listener it set on the map.
        // One marker must appear at the pressed point.
        map(map).performLongClick(new LatLng(-26.2, 28.04));
        assertEquals(1, map(map).getMarkers().size());
        shadowOf(map).clickMenuItem(R.id.action_next);
        // The chosen point, not the device fix, becomes the latitude and longitude, while details
        // from earlier steps still travel along.
        Intent images = started(map, IncidentUploadImageActivity.class);
        assertEquals(-26.2, images.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(28.04, images.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Ann", images.getStringExtra("name"));
        assertEquals("Car set alight", images.getStringExtra("description"));
    }

    @Test
    public void photosGoToTheSummaryWithEveryField() throws Exception {
        IncidentSummaryActivity summary = summary(startMain(), "Ann", 2);
        Intent intent = summary.getIntent();
        assertEquals(Global.getInstance().reportactivitystate, intent.getStringExtra("activitystate"));
        assertEquals("Ann", intent.getStringExtra("name"));
        assertEquals(-33.92, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("Arson,Drugs", ((TextView) summary.findViewById(R.id.CategoryContentTextView)).getText().toString());
        assertEquals("Car set alight", ((TextView) summary.findViewById(R.id.DescriptionContentTextView)).getText().toString());
        // The summary map marks the report's location, whose longitude came from giveFix in
        // images().
        assertEquals(18.42, map(summary).getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(2, ((GridView) summary.findViewById(R.id.imageGridView)).getAdapter().getCount());
        // imageArray holds the picked images in order. Index 1 is the second photo, 40 + 1 = 41
        // pixels wide.
        assertEquals(41, Global.getInstance().imageArray.get(1).getWidth());
    }

    @Test
    public void noPhotoShowsThePlaceholder() throws Exception {
        IncidentSummaryActivity summary = summary(startMain(), "", 0);
        // With no photo the grid still shows one item, a placeholder, and that item's width is
        // asserted instead of a picked photo's.
        assertEquals(1, ((GridView) summary.findViewById(R.id.imageGridView)).getAdapter().getCount());
        assertEquals(64, Global.getInstance().imageArray.get(0).getWidth());
    }
}
