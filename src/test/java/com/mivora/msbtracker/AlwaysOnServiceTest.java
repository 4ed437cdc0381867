/*
 * Robolectric tests of Utils.StartMyService and of serviceOn's notification. The first test
 * records one start, then reports a running ":serviceNonStoppable" process and expects no further
 * start. The second test creates the service so its receiver is registered, broadcasts a message,
 * runs the main looper and reads the posted notification.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mivora.msbtracker.DEmo.Utils;
import com.mivora.msbtracker.DEmo.serviceOn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/**
 * The always-on service: started when it is not running, and showing the messages sent to it.
 */
public class AlwaysOnServiceTest extends AppTestBase {

    @Test
    public void startMyServiceStartsServiceOnUnlessRunning() throws Exception {
        Utils.StartMyService(app);
        // The start may come after StartMyService returns, so the test waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(serviceOn.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // This reports the service's process as running at service importance, which should stop
        // StartMyService from starting it again.
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":serviceNonStoppable", 2, null);
        running.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(running));
        Utils.StartMyService(app);
        // There is no event to wait for when nothing is expected, so the test pauses for a fixed
        // time before asserting that no start was recorded.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messageShowsInNotification() {
        // Only onCreate runs, and that is enough to register the receiver.
        Robolectric.buildService(serviceOn.class).create();
        Utils.SendMsgToService(app, 7, Map.of("TEXT", "Meeting at five"));
        // The broadcast reaches the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Utils.NOTIFICATION_INT_CHANNEL_ID);
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The actual text is the assertion message, so a failure shows what was displayed.
        assertTrue(text, text.contains("#7") && text.contains("Meeting at five"));
        assertEquals(Utils.NOTIFICATION_STRING_CHANNEL_ID, shown.getChannelId());
    }
}
