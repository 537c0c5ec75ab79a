/*
 * Shows short toasts from string resources through a static application context, which initMXToast
 * must set before any tip() call.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class MXToast {


    private static Context mStaticContext;
    private Context mContext;


    public MXToast(Context context) {
        this.mContext = context.getApplicationContext();
    }


    public static void initMXToast(Context context) {
        mStaticContext = context.getApplicationContext();
    }

    /**
     * Before initMXToast runs, the static context is null and this throws NullPointerException.
     */
    public static void tip(@StringRes int textresId) {
        Toast.makeText(mStaticContext, "" + mStaticContext.getResources().getString(textresId), Toast.LENGTH_SHORT).show();
    }
}
