/*
 * Turns the ringtone index saved for a device into a raw sound resource id.
 */
package com.lanrarel.util;

import com.lanrarel.R;

/**
 * 通知声音转换成资源
 */
public class RingUtil {
    public static int getRingRaw(String deviceAddress) {

        int rawId = R.raw.ring0;
        //声音ID

        int ringID = Setting.getRing(deviceAddress);
        // Indexes 0 to 8 map to ring0 through ring8. Any other stored value, for example 9 or -1,
        // matches no case and keeps the ring0 default. A device that never saved a ring also gets
        // ring0, because getRing defaults to 0.
        switch (ringID) {
            case 0:
                rawId = R.raw.ring0;
                break;
            case 1:
                rawId = R.raw.ring1;
                break;
            case 2:
                rawId = R.raw.ring2;
                break;
            case 3:
                rawId = R.raw.ring3;
                break;
            case 4:
                rawId = R.raw.ring4;
                break;
            case 5:
                rawId = R.raw.ring5;
                break;
            case 6:
                rawId = R.raw.ring6;
                break;
            case 7:
                rawId = R.raw.ring7;
                break;
            case 8:
                rawId = R.raw.ring8;
                break;
        }
        return rawId;
    }

}
