/*
 * Formats epoch milliseconds, or the current time, with a SimpleDateFormat pattern supplied by the
 * caller in the default locale; for example, the pattern "HH:mm" gives only the hour and minute.
 */
package com.selletor.library.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a time in milliseconds since the epoch with the given pattern.
     */
    public static String getStringTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getCurrentStringTime(String pattern) {
        return getStringTime(pattern, System.currentTimeMillis());
    }
}
