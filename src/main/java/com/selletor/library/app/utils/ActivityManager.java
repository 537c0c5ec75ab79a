/*
 * Keeps a process-wide list of activities behind a lazily created single instance, so callers can
 * finish all of them or those of one class.
 */
package com.selletor.library.app.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * <h1>activity管理类</h1>
 */
public class ActivityManager {

    /**
     * 所有activity列表
     */
    private List<Activity> activityList = new LinkedList<>();

    private static ActivityManager instance;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * <h1>添加activity</h1>
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Null and already listed activities are skipped, so each activity appears once.
        if (!activityList.contains(activity) && activity != null) {
            activityList.add(activity);
        }
    }

    /**
     * <h1>关闭所有activity</h1>
     */
    public void finishActivitys() {
        for (Activity ac : activityList) {
            ac.finish();
        }
    }

    /**
     * <h1>根据activity关闭</h1>
     *
     * @param cls
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            try {
                // Matches the exact class name, so subclasses of cls are not finished; an
                // exception for one activity is printed and the loop goes on.
                if (activity.getClass().getName().equals(cls.getName()))
                    activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
