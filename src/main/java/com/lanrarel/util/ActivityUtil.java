/*
 * Small Context helpers: starting an activity by its class, and reading the app's version name
 * from PackageManager.
 */
package com.lanrarel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityUtil {

    public static void startActivity(Context context, Class<?> cls) {
        // Starts the activity with a plain explicit Intent, without extras or flags.
        context.startActivity(new Intent(context, cls));
    }

    /**
     * versionName from the manifest, null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Reads the installed package info for this app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
