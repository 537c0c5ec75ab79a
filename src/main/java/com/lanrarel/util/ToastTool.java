/*
 * Shows a short or long toast with the application instance as context; concatenating with ""
 * turns a null message into the text "null".
 */
package com.lanrarel.util;

import android.widget.Toast;

import com.lanrarel.ForYouApplication;

/**
 * 封装Toast
 */
public class ToastTool {
    public static void showShortToast(String content) {
        Toast.makeText(ForYouApplication.getInstance(), "" + content, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String content) {
        Toast.makeText(ForYouApplication.getInstance(), "" + content, Toast.LENGTH_LONG).show();
    }
}
