/*
 * Drives the home screen under Robolectric through a check-in and a check-out, checking the stored
 * flags, the button label, the job and the tracking service started and stopped, and the positions
 * reaching the server. It also checks that a check-in without location permission opens the
 * permission page instead. Jobs are not dispatched on their own here, so each click is followed by
 * runStartedJob, which runs ScheduledJobService by hand.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.mivora.msbtracker.DEmo.ScheduledJobService;
import com.mivora.msbtracker.ui.AcceptPermissionAct;
import com.mivora.msbtracker.ui.HomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Check-in and check-out on the home screen, and the tracking they start and stop.
 */
public class TrackingTest extends AppTestBase {

    @Test
    public void checkInSendsPositionsAndCheckOutStopsThem() throws Exception {
        // The employee details are stored before the activity is built so that the home screen can
        // show them, and DEVICE-7 is the id under which positions are later looked up.
        prefs().edit().putString("EMP_NAME", "Asha Rao").putString("EMP_CODE", "E100")
                .putString("EMP_DEVICE_ID", "DEVICE-7").apply();
        // Location permission is granted up front, because without it the click takes the
        // permission path tested below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        assertEquals("Asha Rao", textOf(home, R.id.tvEmpName));
        assertEquals("E100", textOf(home, R.id.tvEmpCode));

        home.findViewById(R.id.btnCheckInOut).performClick();
        assertTrue(prefs().getBoolean("CHECK_IN", false));
        assertTrue(prefs().getBoolean("KEY_STATUS", false));
        assertEquals(home.getString(R.string.check_out), textOf(home, R.id.btnCheckInOut));
        // The click only queues the job, and TrackingService appears next in the started-service
        // queue only once that job has run, so this order is needed.
        runStartedJob();
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // One simulated GPS fix at 12.97, 77.59; the wait holds until the server has at least one
        // position for DEVICE-7 before the first one is read.
        locations.simulateLocation(fix);
        waitFor(() -> !server.positionsOf("DEVICE-7").isEmpty());
        // Index 0 of a stored position is latitude and index 1 is longitude, each compared to
        // within 1e-9.
        assertEquals(12.97, server.positionsOf("DEVICE-7").get(0)[0], 1e-9);
        assertEquals(77.59, server.positionsOf("DEVICE-7").get(0)[1], 1e-9);

        home.findViewById(R.id.btnCheckInOut).performClick();
        assertFalse(prefs().getBoolean("CHECK_IN", true));
        // Check-out queues a second job, and running it is what removes the location listeners and
        // stops the service.
        runStartedJob();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void checkInWithoutPermissionOpensPermissionPage() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        home.findViewById(R.id.btnCheckInOut).performClick();
        openStarted(AcceptPermissionAct.class);
        // The CHECK_IN key is absent, not even false, so the click wrote nothing before it
        // redirected.
        assertFalse(prefs().contains("CHECK_IN"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Runs the job that the home screen started, as the dispatcher would. */
    private void runStartedJob() {
        // Each call consumes one queued start, so calls must match the jobs the screen started.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(ScheduledJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(ScheduledJobService.class, job).create().startCommand(0, 1);
    }
}
