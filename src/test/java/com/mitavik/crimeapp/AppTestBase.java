package com.mitavik.crimeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import incidentserver.IncidentServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the incident server stand-in, points Global at it and plays the app from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    IncidentServer server;

    @Before
    public void startServer() throws Exception {
        server = IncidentServer.start();
        Global.getInstance().API_URL = server.apiUrl();
        Global.getInstance().BASE_URL = server.baseUrl();
        Global.getInstance().currentLoc = new Location("dummyprovider");
    }

    @After
    public void stopServer() {
        server.stop();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Asserts that `from` started `type` and brings that screen up as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask, server, image loader) run until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
