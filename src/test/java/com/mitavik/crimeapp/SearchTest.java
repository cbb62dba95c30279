/*
 * Checks the Search area tab, and the screens opened from it, against a test server. Each test
 * seeds incidents through the server's own commands, then scans the map around CENTER at zoom 12
 * and reads back the marker titles. Found incidents are opened from a marker's info window into
 * the summary screen, where images, flagging and feedback are tested. Slow loads are waited for
 * with await() on a condition. Native graphics mode keeps decoded bitmaps at the sizes the width
 * checks compare.
 */
package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTestBase {

    static final LatLng CENTER = new LatLng(-33.92, 18.42);

    /** The time `hours` ago, as the app formats it. */
    static String hoursAgo(int hours) {
        Calendar cal = Calendar.getInstance();
        // Adding a negative Calendar.HOUR moves the clock back the full number of hours, crossing
        // days as needed; for example, 24 * 10 gives ten days earlier.
        cal.add(Calendar.HOUR, -hours);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(cal.getTime());
    }

    /** Stores an incident through the server's own commands, with `images` 200x150 JPEGs; returns its id. */
    String seed(String category, double latitude, double longitude, String timestamp, int images) throws Exception {
        // setIncident's reply is read as result[0].incidentid. That id ties the image uploads
        // below, and later server lookups, to this incident.
        String id = post("command", "setIncident", "category", category, "description", category + " seen",
                "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude), "timestamp", timestamp)
                .getJSONArray("result").getJSONObject(0).getString("incidentid");
        for (int i = 0; i < images; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each image is a blank 200x150 JPEG. The 200-pixel width is what the full-image pager
            // later expects, while thumbnails are checked at 100.
            ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            // NO_WRAP keeps the Base64 text free of line breaks inside the form value.
            post("command", "uploadImage", "incidentid", id, "image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        return id;
    }

    org.json.JSONObject post(String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments alternate key and value. An odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return new JSONParser().makeHttpRequest(server.apiUrl(), "POST", params);
    }

    /** Opens the Search area tab over CENTER, checks the option and scans; returns the markers' titles. */
    static Set<String> scan(MainActivity main, int option) throws Exception {
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        idle();
        // By GoogleMap.getProjection, zoom 12 gives 360 / 2^12 ≈ 0.088° of longitude each side of
        // CENTER, and half that, ≈ 0.044°, of latitude. This is the region the seeded points are
        // placed inside or outside of.
        map(main).animateCamera(CameraUpdateFactory.newLatLngZoom(CENTER, 12));
        main.findViewById(option).performClick();
        main.findViewById(R.id.scanButton).performClick();
        // The scan bar turning invisible is taken as the end of the scan, so the markers are read
        // only after that.
        final View scanBar = main.findViewById(R.id.scanBarImageView);
        await(() -> scanBar.getVisibility() == View.INVISIBLE);
        // A TreeSet sorts the titles, making toString alphabetical as in "[Arson, Drugs]", and
        // merges markers that share a title.
        Set<String> titles = new TreeSet<String>();
        for (Marker marker : map(main).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static GoogleMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.mapView)).getMap();
    }

    static IncidentSummaryActivity openFound(MainActivity main) throws Exception {
        scan(main, R.id.option4);
        // The first marker's info window is clicked. Each test using this helper seeds exactly one
        // incident, so that marker is the seeded one.
        map(main).performInfoWindowClick(map(main).getMarkers().get(0));
        return next(main, IncidentSummaryActivity.class);
    }

    @Test
    public void scanMarksTheIncidentsInsideTheVisibleRegion() throws Exception {
        seed("Arson", -33.93, 18.43, hoursAgo(1), 0);
        // Noise lies 0.58° south of CENTER, past the ≈0.044° latitude half-span. So only Arson and
        // Drugs, 0.01–0.02° away, are expected.
        seed("Noise", -34.5, 18.42, hoursAgo(1), 0);
        seed("Drugs", -33.91, 18.40, hoursAgo(2), 0);
        assertEquals("[Arson, Drugs]", scan(startMain(), R.id.option4).toString());
    }

    @Test
    public void theCheckedOptionPicksThePeriod() throws Exception {
        seed("Arson", -33.93, 18.43, hoursAgo(1), 0);
        // The incidents are 1 hour, 3 days, 10 days and 60 days old. Going from option 4 down to
        // option 1 on the same main, each scan is expected to add the next older incident.
        seed("Fraud", -33.93, 18.43, hoursAgo(24 * 3), 0);
        seed("Theft", -33.93, 18.43, hoursAgo(24 * 10), 0);
        seed("Drugs", -33.93, 18.43, hoursAgo(24 * 60), 0);
        MainActivity main = startMain();
        assertEquals("[Arson]", scan(main, R.id.option4).toString());
        assertEquals("[Arson, Fraud]", scan(main, R.id.option3).toString());
        assertEquals("[Arson, Fraud, Theft]", scan(main, R.id.option2).toString());
        assertEquals("[Arson, Drugs, Fraud, Theft]", scan(main, R.id.option1).toString());
    }

    @Test
    public void scanErrorsAreTold() throws Exception {
        MainActivity main = startMain();
        server.stop();
        assertTrue(scan(main, R.id.option4).isEmpty());
        assertEquals("Something went wrong please check your network connectivity", ShadowToast.getTextOfLatestToast());

        // With the active network cleared, the next scan must stop at a no-connection alert. The
        // button is clicked directly and only idle() follows, since only the alert is checked.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.scanButton).performClick();
        idle();
        assertEquals("No internet Connection detected", ReportFlowTest.alertText());
    }

    @Test
    public void foundIncidentShowsThumbnailsAndPagesTheFullImages() throws Exception {
        seed("Arson", -33.93, 18.43, hoursAgo(1), 2);
        IncidentSummaryActivity summary = openFound(startMain());
        assertEquals("Arson", ((TextView) summary.findViewById(R.id.CategoryContentTextView)).getText().toString());
        final GridView grid = (GridView) summary.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Thumbnails are expected at 100 pixels wide from the 200-pixel uploads. width() gives -1
        // until a bitmap is set, so the wait keeps checking while images load.
        await(() -> grid.getChildCount() == 2 && width(grid.getChildAt(0)) == 100 && width(grid.getChildAt(1)) == 100);

        // Clicking position 1 must open the pager on that same page, where the full 200-pixel
        // images are expected.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ImagePagerActivity pager = next(summary, ImagePagerActivity.class);
        final ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(1, viewPager.getCurrentItem());
        await(() -> viewPager.getChildCount() == 2 && width(viewPager.getChildAt(0)) == 200 && width(viewPager.getChildAt(1)) == 200);
    }

    static int width(View item) {
        ImageView image = (ImageView) item.findViewById(R.id.image);
        // Any drawable that is not a BitmapDrawable, including null, counts as width -1.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void flagIsCountedAndItsResponseToasted() throws Exception {
        String id = seed("Arson", -33.93, 18.43, hoursAgo(1), 0);
        IncidentSummaryActivity summary = openFound(startMain());
        // An incident seeded with no images still shows one grid item.
        assertEquals(1, ((GridView) summary.findViewById(R.id.imageGridView)).getAdapter().getCount());
        summary.findViewById(R.id.flagButton).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Thank you, the incident has been flagged", ShadowToast.getTextOfLatestToast());
        // The server's own record must show one flag after one click.
        assertEquals("1", server.incident(Integer.parseInt(id)).get("flags"));
    }

    @Test
    public void feedbackListsTheResponsesOrSaysThereAreNone() throws Exception {
        String id = seed("Arson", -33.93, 18.43, hoursAgo(1), 0);
        IncidentSummaryActivity summary = openFound(startMain());
        summary.findViewById(R.id.selectButton).performClick();
        Intent feedbackIntent = started(summary, FeedbackListActivity.class);
        assertEquals(id, feedbackIntent.getStringExtra("incidentid"));

        final FeedbackListActivity empty = Robolectric.buildActivity(FeedbackListActivity.class, feedbackIntent).setup().get();
        // Before any response exists, the empty-text view must become visible.
        await(() -> empty.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);

        server.addResponse(Integer.parseInt(id), "Patrol sent");
        server.addResponse(Integer.parseInt(id), "Suspect arrested");
        // A new activity is built after the responses are added, so it loads both from the start.
        // The wait is for its adapter to be set.
        final FeedbackListActivity feedback = Robolectric.buildActivity(FeedbackListActivity.class, feedbackIntent).setup().get();
        final ListView list = (ListView) feedback.findViewById(R.id.feedbackListView);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Only the text after the separator is checked; the item's prefix is left unasserted.
        assertTrue(list.getAdapter().getItem(1).toString().endsWith(": Suspect arrested"));
        assertEquals(View.GONE, feedback.findViewById(R.id.emptyTextView).getVisibility());
    }
}
