/*
 * Reports whether the GPS location provider is enabled, read from the system LocationManager; this
 * reflects the setting, not whether a position fix is available.
 */
package com.lanrarel.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Gps 工具类
 */
public class GPSTool {

    /**
     * 返回GPS状态
     *
     * @param context
     * @return true表示开启
     */
    public static final boolean isOPen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gps;
    }

}
