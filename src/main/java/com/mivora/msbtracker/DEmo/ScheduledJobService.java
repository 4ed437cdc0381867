/*
 * Runs as a Firebase JobDispatcher job that starts or stops location tracking from two stored
 * preference flags. When CHECK_IN and KEY_STATUS are both true it starts TrackingService and a new
 * TrackingController. Otherwise it stops a new TrackingController. All work runs synchronously
 * inside onStartJob, so the job reports itself finished at once.
 */
package com.mivora.msbtracker.DEmo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.mivora.msbtracker.TrackingController;
import com.mivora.msbtracker.TrackingService;

public class ScheduledJobService extends JobService {

    private static final String TAG = ScheduledJobService.class.getSimpleName();
    private TrackingController trackingController;

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.e(TAG, "StartJob: message from background task jobStarted");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags default to false when missing, so with no stored preferences the job takes
        // the stop branch.
        if(prefs.getBoolean("CHECK_IN",false) == true && prefs.getBoolean("KEY_STATUS",false) == true) {
            // From API 26, startForegroundService is used, and the platform then expects the
            // started service to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), TrackingService.class));
                new TrackingController(this).start();
            } else {
                startService(new Intent(getApplicationContext(), TrackingService.class));
                new TrackingController(getApplicationContext()).start();
            }
        } else {
            new TrackingController(this).stop();
        }
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.e(TAG, "Cancelled: message from background task jobStarted");
        return false;  // Answers the question: "Should this job be retried?"
    }

    private class BackgroundTask extends AsyncTask<Void, Void, String> {

        /**
         * Sleeps half a second and returns "Executed"; an interruption is printed and the same
         * result is still returned.
         */
        @Override
        protected String doInBackground(Void... params) {
            // Do some background work... For this example, we sleep to simulate that the task takes
            // some time to complete.
            try {

                Thread.sleep(500);
            } catch (InterruptedException e) {
                System.out.println("Error--> " + e.toString());
            }

            return "Executed";
        }
    }
}
