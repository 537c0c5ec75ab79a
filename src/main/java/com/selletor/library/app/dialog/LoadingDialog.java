package com.selletor.library.app.dialog;

import android.content.Context;

/**
 * <h1>进度条对话框</h1>
 */

public class LoadingDialog {

    /**
     * Only the dialog from the latest show() call is kept; isShowing() and dismiss() act on that
     * one alone.
     */
    private static LoadingProgress dialog;

    public static LoadingProgress show(Context context, String msg) {
        // 加载进度条; a dialog from an earlier call that is still showing is dismissed first
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new LoadingProgress(context, msg);
        dialog.show();
        return dialog;
    }

    public static boolean isShowing() {
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
