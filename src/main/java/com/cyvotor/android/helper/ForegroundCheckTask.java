/*
 * Runs off the main thread and reports, as the task result, whether the app's own process is
 * listed with foreground importance.
 */
package com.cyvotor.android.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Async task to check if app is foreground or background
 */

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        // Only the first argument is read; its application context supplies both the package name
        // and the activity service.
        final Context context = params[0].getApplicationContext();
        return isAppOnForeground(context);

    }

    private boolean isAppOnForeground(Context context) {
        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is reported as not foreground.
        if (appProcesses == null) {
            return foreground;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The process name must equal the package name exactly, so the app's other named
            // processes do not count; the loop stops at the first match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                foreground = true;
                break;
            }
        }
        return foreground;
    }
}
