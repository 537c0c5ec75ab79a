/*
 * Static timed flag: startPrevent clears it for a timeout, and a delayed Handler message or an
 * explicit stopPrevent sets it back. isPreventing reports when it is cleared.
 */
package com.lanrarel.util;

import android.os.Handler;
import android.os.Message;

import com.selletor.library.app.utils.DebugLog;

public class AlertPrevent {

    private static final int HANDLER_RESUME_DISCONNECT_ALERT = 0x232;

    private static boolean isCanDisconnectAlert = true;

    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_RESUME_DISCONNECT_ALERT) {
                stopPrevent();
            }
        }
    };

    public static boolean isPreventing() {
        return !isCanDisconnectAlert;
    }

    public static void startPrevent(long preventTimeOut) {
        DebugLog.e("开始阻止");
        // Cancelling first means a repeated call restarts the timer, rather than letting an
        // earlier message end the new period.
        stopPrevent();
        isCanDisconnectAlert = false;
        // A timeout of -1 selects the 10000 ms default, so startPrevent(-1) keeps the flag cleared
        // for 10 s.
        mHandler.sendEmptyMessageDelayed(HANDLER_RESUME_DISCONNECT_ALERT, preventTimeOut == -1 ? 10000 : preventTimeOut);
    }

    public static void stopPrevent() {
        DebugLog.e("停止阻止");
        mHandler.removeMessages(HANDLER_RESUME_DISCONNECT_ALERT);
        isCanDisconnectAlert = true;
    }
}
