/*
 * JUnit base for the Robolectric tests. Before each test it starts a new API server and points
 * ApiUtils.baseUrl at it, so every APIService that a screen builds afterwards talks to that
 * server; after each test it stops the server. Its helpers wait for answers on the main looper,
 * open started activities and read or set text and preferences.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mivora.msbtracker.network.ApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInApiServer;

/**
 * Runs each test against a fresh stand-in API server, as the app's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInApiServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        // Port 0 is passed, and the URL actually used is taken from server.baseUrl().
        server = new StandInApiServer(0);
        // getAPIService reads this static field on each call, so it must be set before any screen
        // is built, and it is reset for every test.
        ApiUtils.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the API's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 500 rounds of 10 ms, about five seconds. Sleeping gives the network
        // thread time to answer, and idle runs the callbacks posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout this assertion fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the activity that the app started last, which must be of the given class. */
    protected <T extends Activity> T openStarted(Class<T> type) {
        // This consumes the recorded intent, so the next call sees the start after it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the recorded intent, so it gets the extras that were sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected SharedPreferences prefs() {
        // This is the same default preferences file that the app writes.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
