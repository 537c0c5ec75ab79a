/*
 * Wraps a two-button tip dialog built from R.layout.dialog_tips. The constructor inflates the view
 * and fills in the message and button texts, and the first show(left, right) creates the
 * AlertDialog and puts that view in it. Either button closes the dialog before running the
 * caller's listener.
 */
package com.selletor.library.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletor.library.app.R;

/**
 * Function: 自带弹窗按钮点击
 */

public class MXDialog {

    private Context context;
    private String message, buttonLeftText, buttonRightText;
    private AlertDialog dialog;

    private TextView title;
    private Button leftButton;
    /**
     * Public, so callers can reach the right button directly.
     */
    public Button rightButton;
    private View view;

    public MXDialog(Context context, String message, String buttonLeftText, String buttonRightText) {
        this.context = context;
        this.message = message;
        this.buttonLeftText = buttonLeftText;
        this.buttonRightText = buttonRightText;
        init();
    }

    /**
     * Takes effect only once show(left, right) has created the dialog; before that, the call does
     * nothing.
     */
    public void setCancelable(boolean cancel) {
        if (dialog !=null){
            dialog.setCanceledOnTouchOutside(cancel);
            dialog.setCancelable(cancel);
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_tips, null);
        title = view.findViewById(R.id.dialog_title);
        leftButton = view.findViewById(R.id.dialog_cancel);
        rightButton = view.findViewById(R.id.dialog_sure);
        title.setText(message);
        leftButton.setText(buttonLeftText);
        rightButton.setText(buttonRightText);
        // A null text hides the button and the child at index 1 of its parent, so that parent must
        // be a LinearLayout with at least two children.
        if (buttonLeftText == null) {
            leftButton.setVisibility(View.GONE);
            ((LinearLayout) leftButton.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        if (buttonRightText == null) {
            rightButton.setVisibility(View.GONE);
            ((LinearLayout) rightButton.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
    }

    public MXDialog show(final View.OnClickListener left, final View.OnClickListener right) {

        try {
            // Later calls re-show the existing dialog; only the first call with a non-null context
            // builds it. Builder.show() displays the dialog, then setContentView replaces its
            // content with the inflated view.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            if (context != null && dialog == null) {
                dialog = new AlertDialog.Builder(context, R.style.dialog).show();
                dialog.setContentView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are set again on each call, replacing those from earlier calls.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
                if (left != null) {
                    left.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
                if (right != null) {
                    right.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * dismiss, cancel, isShowing and show() use the dialog directly, so show(left, right) must
     * have created it first.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }


    public void show() {
        dialog.show();
    }
}
