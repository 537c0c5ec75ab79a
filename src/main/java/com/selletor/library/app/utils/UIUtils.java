/*
 * Converts between dp and pixels using the display density. dip2px rounds to the nearest pixel: 10
 * dp at density 1.5 gives (int)(15 + 0.5) = 15, and 3 dp gives (int)(4.5 + 0.5) = 5.
 */
package com.selletor.library.app.utils;

import android.content.Context;

public class UIUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
