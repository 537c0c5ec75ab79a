/*
 * Maps an RSSI reading to one of six signal icons by its magnitude.
 */
package com.lanrarel.util;

import com.lanrarel.R;

public class BLERssiUtil {
    /**
     * Function：将信号强度转换为本地的信号图片
     * @param rssi
     * @return
     */
    public static int toRssiImageResId(int rssi) {
        // The sign is dropped, so -75 and 75 both land in the 71–80 band and give ic_rssi_2. A
        // value of 130 or more gives ic_rssi_0, and 50 or less gives ic_rssi_5.
        rssi = Math.abs(rssi);
        int imageResId;
        if (rssi >= 130) {
            imageResId = R.mipmap.ic_rssi_0;
        } else if (rssi > 80) {
            imageResId = R.mipmap.ic_rssi_1;
        } else if (rssi > 70) {
            imageResId = R.mipmap.ic_rssi_2;
        } else if (rssi > 60) {
            imageResId = R.mipmap.ic_rssi_3;
        } else if (rssi > 50) {
            imageResId = R.mipmap.ic_rssi_4;
        } else {
            imageResId = R.mipmap.ic_rssi_5;
        }
        return imageResId;
    }
}
