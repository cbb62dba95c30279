/*
 * Submits finished reports from the summary screen and checks what the test server receives and
 * what the app saves. Reports are built with ReportFlowTest's helpers or directly from an intent.
 * submit() clicks the button and waits for the return to MainActivity. The failure tests cover a
 * server rejection, the server stopping partway through, and no network at all.
 */
package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitTest extends AppTestBase {

    /** Submits and waits for the return to MainActivity; returns that intent. */
    static Intent submit(IncidentSummaryActivity summary) throws Exception {
        summary.findViewById(R.id.selectButton).performClick();
        // A one-element array lets the polling lambda store the intent it finds, because captured
        // locals must be effectively final.
        final Intent[] back = new Intent[1];
        await(() -> (back[0] = shadowOf(summary).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
        // CLEAR_TOP must be set, so MainActivity comes back with the wizard screens above it
        // removed.
        assertTrue((back[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return back[0];
    }

    @Test
    public void reportWithDetailsAndTwoPhotosReachesTheServer() throws Exception {
        IncidentSummaryActivity summary = ReportFlowTest.summary(startMain(), "Ann", 2);
        submit(summary);

        // Expected call order: the incident, then the user details, then each of the two images,
        // each followed by an empty command.
        assertEquals(Arrays.asList("setIncident", "uploadUser", "uploadImage", "", "uploadImage", ""), server.commands());
        assertEquals("Ann", server.incident(1).get("name"));
        assertEquals("Arson,Drugs", server.incident(1).get("category"));
        assertEquals("2", server.incident(1).get("imagecount"));
        File files = summary.getFilesDir();
        // The first incident gets id 1 and is kept in the files directory together with one PNG
        // per photo, numbered from 1.
        assertTrue(new File(files, "incident_1.incident").exists());
        assertTrue(new File(files, "incident_1_image1.png").exists());
        assertTrue(new File(files, "incident_1_image2.png").exists());
    }

    @Test
    public void reportWithoutDetailsSkipsUploadUser() throws Exception {
        IncidentUploadImageActivity images = ReportFlowTest.images(startMain(), "", 0);
        // Back from the summary and Next again: the summary's placeholder is no photo.
        ReportFlowTest.toSummary(images).finish();
        // The first summary is finished, as if Back were pressed. Submitting from the second one
        // must send only setIncident, since no details were given.
        submit(ReportFlowTest.toSummary(images));
        assertEquals(Arrays.asList("setIncident"), server.commands());
        assertNull(server.incident(1).get("name"));
    }

    @Test
    public void serverErrorIsToasted() throws Exception {
        // The intent carries no coordinates and an empty description, so the server refuses it,
        // and its message is expected in the toast.
        Intent intent = new Intent().putExtra("activitystate", Global.getInstance().reportactivitystate)
                .putExtra("category", "Noise").putExtra("description", "")
                .putExtra("name", "").putExtra("contactno", "").putExtra("email", "");
        IncidentSummaryActivity summary = Robolectric.buildActivity(IncidentSummaryActivity.class, intent).setup().get();
        summary.findViewById(R.id.selectButton).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The incident needs a category, a description and a timestamp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void aLaterStepFailingIsToastedWithNoDialogLeftUp() throws Exception {
        IncidentSummaryActivity summary = ReportFlowTest.summary(startMain(), "Ann", 0);
        summary.findViewById(R.id.selectButton).performClick();
        File saved = new File(summary.getFilesDir(), "incident_1.incident");
        // Polls up to 500 × 20 ms, about 10 seconds, for the saved incident file, so the server
        // stops only after setIncident has been answered.
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            Thread.sleep(20);
        }
        server.stop(); // gone before uploadUser
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong please check your network connectivity", ShadowToast.getTextOfLatestToast());
        // Every dialog shown during the submit must be closed after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void noNetworkAlertsAndSendsNothing() throws Exception {
        IncidentSummaryActivity summary = ReportFlowTest.summary(startMain(), "", 0);
        shadowOf((ConnectivityManager) summary.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        summary.findViewById(R.id.selectButton).performClick();
        ReportFlowTest.assertAlertAndNothingStarted(summary, "No internet Connection detected");
        assertTrue(server.commands().isEmpty());
    }
}
