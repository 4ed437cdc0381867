/*
 * Builds the ongoing notification that the foreground services show, and wraps error logging. On
 * Android 8 and later the channel is created before the builder that needs it, so every caller
 * only has to pass a channel id.
 */
package com.mivora.msbtracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Helpers shared by the screens and services.
 */
public class CommonUtility {

    /**
     * Logs at error level under the given tag. TrackingController uses it for sent positions too,
     * not only for failures.
     */
    public static void printE(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The notification a foreground service shows, on the given channel, which is created first
     * where Android has channels.
     */
    @SuppressWarnings("deprecation")
    public static Notification foregroundNotification(Context context, String channelId, String text) {
        Notification.Builder builder;
        // Channels exist from API 26. This one takes the app name and low importance, so the
        // notification appears without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            // Older builds have no channels, which is why the one-argument builder is deprecated
            // and suppressed above.
            builder = new Notification.Builder(context);
        }
        // setOngoing keeps the user from swiping the notification away while the service runs.
        return builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
