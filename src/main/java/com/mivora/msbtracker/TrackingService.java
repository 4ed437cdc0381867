package com.mivora.msbtracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Foreground service that keeps the app alive, with its notification, while the employee is
 * tracked; TrackingController does the tracking.
 */
public class TrackingService extends Service {

    private static final String CHANNEL_ID = "tracking";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground as soon as it is created, so the process is kept while tracking.
        // TrackingController.stop() ends it.
        startForeground(NOTIFICATION_ID,
                CommonUtility.foregroundNotification(this, CHANNEL_ID, getString(R.string.tracking_notification)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
