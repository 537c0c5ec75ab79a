/*
 * Tells whether the phone is busy with a call, using TelephonyManager's call state.
 */
package com.lanrarel.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtil {
    //判断手机是否处于通话状态
    public static boolean isCalling(Context context) {
        boolean bl;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int state = telephonyManager.getCallState();

        //只有idle才认为是空闲状态
        if (state == TelephonyManager.CALL_STATE_IDLE ) {
            // Ringing and off-hook both count as calling; only CALL_STATE_IDLE gives false.
            bl = false;
        } else {
            bl = true;
        }
        return bl;
    }

}
