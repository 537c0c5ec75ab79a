/*
 * Formats dates as "yyyy-MM-dd HH:mm" or "HH:mm" and parses the longer form back. The two
 * comparisons parse their arguments with strTran2Date and reduce them with minuteOfDay, so the
 * calendar date never affects the result.
 */
package com.lanrarel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dormancy time helpers. Stored times look like "yyyy-MM-dd HH:mm"; comparisons use the time of
 * day only.
 */
public class TImeUtil {

    public static String getTime(Date date) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static String getTime1(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm"; null when the text does not match.
     */
    public static Date strTran2Date(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the window from start to end crosses midnight (start later in the day than end).
     */
    public static boolean compare_date(String start, String end) {
        // Example: a start at 22:00 (1320 minutes) and an end at 07:00 (420) give 1320 > 420,
        // which is true; 08:00 to 17:00 gives false, and equal times also give false.
        return minuteOfDay(strTran2Date(start)) > minuteOfDay(strTran2Date(end));
    }

    /**
     * True when the current time of day has reached the given time of day.
     */
    public static boolean compare_date2(String time) {
        return minuteOfDay(new Date()) >= minuteOfDay(strTran2Date(time));
    }

    private static int minuteOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Minutes since midnight, from 0 to 1439; for example, 07:30 gives 7 * 60 + 30 = 450.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
