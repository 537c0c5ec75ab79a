// Stand-in for the unserved com.adorkable iosdialog library: a small alert written for this project
// on android.app.Dialog, with a title, a message and one button, its views made in code.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {

    private final Context context;
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final TextView positive;

    public AlertDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        title = text(root, 18, 0xFF000000, pad);
        message = text(root, 15, 0xFF333333, pad);
        positive = text(root, 17, 0xFF037BFF, pad);
        dialog.setContentView(root);
    }

    private TextView text(LinearLayout root, int sp, int color, int pad) {
        TextView t = new TextView(context);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, pad / 2, pad, pad / 2);
        t.setVisibility(View.GONE);
        root.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return t;
    }

    public AlertDialog Builder() {
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMessage(int resId) {
        message.setText(resId);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(int resId, final View.OnClickListener listener) {
        positive.setText(resId);
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
