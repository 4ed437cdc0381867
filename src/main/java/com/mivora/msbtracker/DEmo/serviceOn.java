/*
 * Runs as a foreground service that listens for the app's APP_MESSAGE broadcast and puts each
 * message into its own notification. onCreate goes to the foreground first and then registers the
 * receiver, and onDestroy unregisters it, so the receiver lives exactly as long as the service.
 * The startup notification and every message notification use the same integer id and channel, so
 * each message replaces the text shown instead of adding a new notification.
 */
package com.mivora.msbtracker.DEmo;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.mivora.msbtracker.CommonUtility;
import com.mivora.msbtracker.R;

/**
 * The always-on foreground service that Utils starts in the ":serviceNonStoppable" process. It
 * shows each APP_MESSAGE that Utils.SendMsgToService broadcasts in its notification.
 */
public class serviceOn extends Service {

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text starts with the message id, or #0 when that extra is missing. For example,
            // id 7 with TEXT "Meeting at five" gives "#7 TEXT: Meeting at five".
            StringBuilder text = new StringBuilder("#" + intent.getIntExtra(Utils.BROADCAST_MSG_ID, 0));
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only String extras are appended, in the order keySet gives them. The int id is
                // therefore not listed a second time.
                if (value instanceof String) {
                    text.append(' ').append(key).append(": ").append(value);
                }
            }
            // Notifying under the id passed to startForeground replaces the foreground
            // notification in place.
            getSystemService(NotificationManager.class).notify(Utils.NOTIFICATION_INT_CHANNEL_ID, CommonUtility
                    .foregroundNotification(serviceOn.this, Utils.NOTIFICATION_STRING_CHANNEL_ID, text.toString()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(Utils.NOTIFICATION_INT_CHANNEL_ID, CommonUtility.foregroundNotification(this,
                Utils.NOTIFICATION_STRING_CHANNEL_ID, getString(R.string.service_notification)));
        IntentFilter filter = new IntentFilter(Utils.APP_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at run time must declare whether other apps
            // may reach it. Not exported limits it to broadcasts from this app and the system.
            registerReceiver(messageReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
