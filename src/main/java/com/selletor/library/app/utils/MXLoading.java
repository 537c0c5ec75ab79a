package com.selletor.library.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import com.selletor.library.app.dialog.LoadingProgress;

public class MXLoading {

    @SuppressLint("StaticFieldLeak")
    private static LoadingProgress dialog;

    /**
     * Function: 显示等待框
     */
    public static LoadingProgress show(Context context, String message) {
        try {
            // Each call dismisses a dialog still showing from an earlier call, then builds a new
            // one and replaces the static reference, so dismiss() and updateMessage() act only on
            // the latest one. Exceptions are swallowed, and the returned dialog may not be showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new LoadingProgress(context, message);
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) dialog.dismiss();
        DebugLog.w("有人停止了我");
    }

    public static void updateMessage(String message) {
        if (dialog != null) dialog.setMessage(message);
    }
}
