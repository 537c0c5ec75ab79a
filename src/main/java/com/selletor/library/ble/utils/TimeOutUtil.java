/*
 * Schedules a listener to run once on a Handler after a delay, and cancels such runs with a shared
 * token.
 */
package com.selletor.library.ble.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * One-shot timeouts on a Handler, tagged so that removeTimeOut leaves the handler's other work
 * alone.
 */
public class TimeOutUtil {

    /**
     * One token is shared by every timeout, so removeTimeOut cancels all timeouts set through this
     * class on that handler, not just the latest.
     */
    private static final Object TOKEN = new Object();

    public interface OnTimeOutListener {
        void onTimeOut();
    }

    public static void setTimeOut(Handler handler, long timeOut, final OnTimeOutListener listener) {
        // postAtTime counts from uptimeMillis, a clock that stops while the device is in deep
        // sleep, so sleep lengthens the wait; the listener runs on the handler's thread.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onTimeOut();
            }
        }, TOKEN, SystemClock.uptimeMillis() + timeOut);
    }

    public static void removeTimeOut(Handler handler) {
        handler.removeCallbacksAndMessages(TOKEN);
    }
}
