/*
 * Keeps a service in this package's ":serviceNonStoppable" process running and sends broadcast
 * messages to it. StartMyService reads the running process list. If no matching process exists, it
 * schedules a start. If one exists but is not at service importance, returnUpMyService first kills
 * the package's background processes and then schedules a start. startServiceOn posts the start 50
 * ms later on a one-shot executor. SendMsgToService packs a map into an APP_MESSAGE broadcast
 * tagged with BROADCAST_MSG_ID.
 */
package com.mivora.msbtracker.DEmo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Utils {
    public final static int TEST_THIS = 111;
    public static final int NOTIFICATION_INT_CHANNEL_ID = 110211;
    // Application channel ID
    public static final String NOTIFICATION_STRING_CHANNEL_ID = "2";
    public static final String APP_MESSAGE = "com.mivora.msbtracker.DEmo.action.APP_MESSAGE";
    public static final String BROADCAST_MSG_ID = "BROADCAST_MSG_ID";

    /**
     * The restart runs only when killServiceIfRun returns true. The finally message prints either
     * way, even when an exception escapes.
     */
    public static void returnUpMyService(Context mContext) {
        try {
            if (killServiceIfRun(mContext)) {
                startServiceOn(mContext);
            }
        } finally {
            System.out.println(" I'm trying to start service ");
        }
    }

    /**
     * Returns true both when no matching process runs and after the kill call, and false only when
     * the lookup or the kill throws.
     */
    private static boolean killServiceIfRun(Context mContext) {
        if (!isMyServiceRunning(mContext))
            return true;

        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                // The call takes a package name; it kills this package's background processes,
                // among them the lingering ":serviceNonStoppable" process.
                activityManager.killBackgroundProcesses(mContext.getPackageName());
            }
            return true ;
        } catch (Exception e) {
            System.out.println("killServiceIfRun error: " +  e.toString());
        }

        return false;
    }


    /**
     * For example, a process com.example.app:serviceNonStoppable at IMPORTANCE_CACHED gives true,
     * and the same process at IMPORTANCE_SERVICE gives false.
     */
    private static boolean isServiceInCache(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if ( manager == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if ((processInfos == null) || (processInfos.size() <= 0))
            return false;

        for (ActivityManager.RunningAppProcessInfo rap : processInfos) {
            // A matching process counts only when its importance is not IMPORTANCE_SERVICE
            if ((rap.processName != null) && (rap.processName.equalsIgnoreCase(getServicename(mContext)))
                    && rap.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                return true;
            }
        }

        return false;
    }

    public static void StartMyService(Context mContext) {
        boolean isMyService = isMyServiceRunning(mContext);

        // Acts in two cases: no matching process, or a matching process below service importance.
        // A process running at service importance is left alone.
        if ((!isMyService) || (isServiceInCache(mContext)))   {

            if (isServiceInCache(mContext)) {
                returnUpMyService(mContext);
            } else {
                startServiceOn(mContext);
            }
        }
    }


    /**
     * Each call creates a single-thread executor, shut down so its thread ends after the start.
     */
    private static void startServiceOn(Context myContext) {
        ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1);


        // Start the service after a short delay
        int timeToStart = 50;
        // The lambda holds the caller's Context until the delayed task runs.
        worker.schedule(() -> {
            Intent myService = new Intent(myContext, serviceOn.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myContext.startForegroundService(myService);
            } else {
                myContext.startService(myService);
            }
        }, timeToStart, TimeUnit.MILLISECONDS);
        // shutdown does not cancel the pending task, because delayed tasks still run after
        // shutdown by default. The thread exits once that task finishes.
        worker.shutdown();
    }

    private static boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null)
            return false;

        if (manager.getRunningAppProcesses() == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();

        if (processInfos.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo rap : processInfos) {
            // Matching is case-insensitive on the full name, e.g.
            // "com.mivora.msbtracker:serviceNonStoppable".
            if ((rap != null) && (rap.processName != null) && rap.processName.equalsIgnoreCase(getServicename(mContext)))
                return true;
        }

        return false;
    }


    /**
     * Map values of other types, such as Long or Boolean, are skipped. msgContent is added last,
     * so a map entry keyed BROADCAST_MSG_ID is overwritten. A RuntimeException from building or
     * sending is printed and not rethrown.
     */
    public static   void SendMsgToService(Context context, int msgContent, Map<String, Object> serviceData) {

        try {
            Intent intent = new Intent(APP_MESSAGE);
            if (serviceData != null) {
                for (Map.Entry<String, Object> entry : serviceData.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        intent.putExtra(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        intent.putExtra(entry.getKey(), (Integer) entry.getValue());
                    } else if (entry.getValue() instanceof Float) {
                        intent.putExtra(entry.getKey(), (Float) entry.getValue());
                    } else if (entry.getValue() instanceof Double) {
                        intent.putExtra(entry.getKey(), (Double) entry.getValue());
                    } else if (entry.getValue() instanceof byte[]) {
                        intent.putExtra(entry.getKey(), (byte[]) entry.getValue());
                    }
                }
            }
            intent.putExtra(BROADCAST_MSG_ID, msgContent);
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Both process checks compare against this name; for package com.example.app it gives
     * com.example.app:serviceNonStoppable.
     */
    private static String getServicename(Context context) {
        return (context.getPackageName() + ":serviceNonStoppable");
    }
}
