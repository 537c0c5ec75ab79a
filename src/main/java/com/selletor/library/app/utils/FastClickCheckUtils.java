/*
 * Throttles clicks with one timestamp shared by all callers.
 */
package com.selletor.library.app.utils;

/**
 * <h1>防止快速触发</h1>
 *
 */

public class FastClickCheckUtils {
    private static long lastClickTime;

    /**
     * <h1>频繁点击控制</h1>
     *
     * @param timeSpace 点击间隔
     * @return true 频繁点击;false 正常点击
     */
    public static boolean isFastClick(long timeSpace) {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;

        // Rejected clicks keep the old timestamp: with timeSpace 500 and last click at 1000, a
        // call at 1300 is fast; zero or negative elapsed counts as normal.
        if (0 < elapsed && elapsed < timeSpace) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
