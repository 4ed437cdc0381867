/*
 * Turns GPS fixes into empLocation API calls. start registers one listener, kept in a static
 * field, which reads the device id once and posts each fix's latitude and longitude. stop removes
 * that listener and stops TrackingService. Because the listener is static, a controller built
 * later can stop the updates an earlier one began, and start does nothing while a listener is
 * registered. Location callbacks arrive on the main looper.
 */
package com.mivora.msbtracker;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.mivora.msbtracker.base.SharedPrefManager;
import com.mivora.msbtracker.model.RootWS;
import com.mivora.msbtracker.network.APIService;
import com.mivora.msbtracker.network.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the phone's position and sends each one, with the employee's device id, to the API.
 */
public class TrackingController {

    private static final String TAG = TrackingController.class.getSimpleName();
    /**
     * These are passed to requestLocationUpdates: 60,000 ms between updates and a minimum movement
     * of 10 m.
     */
    private static final long MIN_TIME_MS = 60_000;
    private static final float MIN_DISTANCE_M = 10;

    // One listener for the process: each job run makes a new controller, and its stop() must
    // remove what an earlier start() asked for.
    private static LocationListener listener;

    private final Context context;

    public TrackingController(Context context) {
        // The application context is kept, so a controller built from an activity or a service
        // does not hold that component.
        this.context = context.getApplicationContext();
    }

    public void start() {
        // A second start without a stop would register another listener and overwrite the only
        // reference to the first one.
        if (listener != null) {
            return;
        }
        APIService apiService = ApiUtils.getAPIService();
        // The id is read once, and is empty if it was never saved. A later change is only used
        // after a stop and a new start.
        String deviceId = SharedPrefManager.with(context).getString("EMP_DEVICE_ID", "");
        // Each fix makes one call. Its result is only logged, and a failed position is not
        // retried.
        listener = location -> apiService.empLocation(deviceId, location.getLatitude(), location.getLongitude())
                .enqueue(new Callback<RootWS>() {
                    @Override
                    public void onResponse(Call<RootWS> call, Response<RootWS> response) {
                        CommonUtility.printE(TAG, "position sent: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<RootWS> call, Throwable t) {
                        CommonUtility.printE(TAG, "position not sent: " + t);
                    }
                });
        // The caller must hold the location permission before this runs; HomeAct checks fine
        // location before checking in.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                listener, Looper.getMainLooper());
    }

    public void stop() {
        // Without a listener, stop only stops the service, so calling it twice does nothing more.
        if (listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
        context.stopService(new Intent(context, TrackingService.class));
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
