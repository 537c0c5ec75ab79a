package com.selletor.library.app.utils;

import java.util.Calendar;

/**
 * <h1>外部设备使用权限</h1>
 *
 */
public class AppPermissionUtils {
    /**
     * <h1>判断是否还使用权限</h1>
     *
     * @param authYear  authorize start year
     * @param authMouth authorize start mouth
     * @param authDay   authorize start day
     * @param useDay    authorize use day total
     * @return true, permission have;false, no permission
     */
    public static boolean isHavePermission(int authYear, int authMouth, int authDay, int useDay) {
        // useDay of 0 or less always gives false. Access ends at 23:59:59 on the start day plus
        // useDay days; a start on the last day of a 31-day month with useDay 1 ends on the 1st of
        // the next month.
        boolean result = false;
        if (useDay > 0) {
            // authorize date
            Calendar authDate = Calendar.getInstance();
            // authMouth is 1-based and Calendar months are 0-based, hence the -1.
            authDate.set(authYear, authMouth - 1, authDay);
            authDate.set(Calendar.HOUR_OF_DAY, 23); // 设置小时
            authDate.set(Calendar.MINUTE, 59); // 设置分钟
            authDate.set(Calendar.SECOND, 59); // 设置秒
            authDate.add(Calendar.DAY_OF_YEAR, useDay);
            result = System.currentTimeMillis() <= authDate.getTimeInMillis();
        }
        return result;
    }

    /**
     * <h1>是否有权限使用</h1>
     *
     * @param authYear  authorize start year
     * @param authMouth authorize start mouth
     * @param authDay   authorize start day
     * @param useDay    authorize use day total
     * @return true, no permission; false, have permission
     * @see AppPermissionUtils#isHavePermission(int, int, int, int)
     */
    public static boolean isNoPermission(int authYear, int authMouth, int authDay, int useDay) {
        return !isHavePermission(authYear, authMouth, authDay, useDay);
    }

    private AppPermissionUtils() {
    }
}
