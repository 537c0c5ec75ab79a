package com.selletor.library.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message; setMessage changes the text.
 */
public class LoadingProgress extends ProgressDialog {

    /**
     * A ProgressDialog that shows the given message and stays up when touched outside, because
     * setCanceledOnTouchOutside is false.
     */
    public LoadingProgress(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}
