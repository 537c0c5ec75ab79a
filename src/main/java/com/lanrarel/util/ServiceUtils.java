/*
 * Checks whether a service with a given fully qualified class name appears among the running
 * services that ActivityManager reports.
 */
package com.lanrarel.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service 工具类
 */
public class ServiceUtils {

    /**
     * 判断服务在运行没有
     *
     * @param mContext
     * @param className 服务类名称
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 entries are examined, and on recent Android versions this list holds
        // just the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            String name = serviceList.get(i).service.getClassName();
            // Compared against ComponentName.getClassName, so the argument must be the full class
            // name including the package.
            if (className.equals(name)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
