// Stand-in for the unserved com.bigkoo pickerview library: a small time picker written for this
// project - a Dialog with the app's own layout on top and hour / minute NumberPicker wheels below.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    // Only the hour (index 3) and minute (index 4) wheels of the six setType flags exist.
    private static final int[] FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int[] MAX = {23, 59};

    private final Builder b;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[2];
    private View customView;

    private TimePickerView(Builder b) {
        this.b = b;
        Context ctx = b.context;
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (b.layoutRes != 0) {
            customView = LayoutInflater.from(ctx).inflate(b.layoutRes, root, false);
            root.addView(customView);
        }
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, ctx.getResources().getDisplayMetrics());
        root.addView(line(ctx));
        LinearLayout row = new LinearLayout(ctx);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 2; i++) {
            // Only flags 3 and 4 (hour, minute) are read, and a null type shows both; the year,
            // month, day and second flags are ignored, where the library's picker shows a wheel
            // for each true flag.
            if (b.type != null && (b.type.length <= i + 3 || !b.type[i + 3])) continue;
            NumberPicker p = new NumberPicker(ctx);
            p.setMinValue(0);
            p.setMaxValue(MAX[i]);
            p.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.US, "%02d", value);
                }
            });
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // setLineSpacingMultiplier here only scales the row height: contentSize 18 at 1.5
            // gives 3 × 18 × 1.5 = 81 sp. The library uses it for the gap between wheel items.
            int h = b.contentSize > 0 ? (int) (3 * b.contentSize * sp * b.lineSpacing) : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Below API 29 NumberPicker has no setTextSize, so there the size from setContentSize
            // reaches only the labels.
            if (b.contentSize > 0 && Build.VERSION.SDK_INT >= 29) p.setTextSize(b.contentSize * sp);
            // The offset moves the whole wheel, not just its item text as in the library.
            if (b.xOffsets != null && b.xOffsets.length > i + 3) p.setTranslationX(b.xOffsets[i + 3]);
            row.addView(p, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
            if (b.labels != null && b.labels.length > i + 3 && b.labels[i + 3] != null) {
                TextView label = new TextView(ctx);
                label.setText(b.labels[i + 3]);
                if (b.contentSize > 0) label.setTextSize(b.contentSize);
                // isCenterLabel only picks the label's vertical gravity; in the library it decides
                // whether the label shows on the centre item alone.
                label.setGravity(b.centerLabel ? Gravity.CENTER_VERTICAL : Gravity.TOP);
                row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
            }
            wheels[i] = p;
        }
        root.addView(row);
        root.addView(line(ctx));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (customView != null && b.customListener != null) b.customListener.customLayout(customView);
    }

    private View line(Context ctx) {
        View v = new View(ctx);
        v.setBackgroundColor(b.dividerColor);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) ctx.getResources().getDisplayMetrics().density)));
        return v;
    }

    public void show() {
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null) wheels[i].setValue(b.date.get(FIELDS[i]));
        }
        // This is always a Dialog at the bottom of the screen; the library's picker by default
        // attaches to the activity's decor view unless isDialog is set.
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Builds the date from the setDate day and the wheels, keeps it as the next start, reports it. */
    public void returnData() {
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null) b.date.set(FIELDS[i], wheels[i].getValue());
        }
        if (b.listener != null) b.listener.onTimeSelect(b.date.getTime(), customView);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private int layoutRes;
        private CustomListener customListener;
        private int contentSize;
        private boolean[] type;
        private String[] labels;
        private float lineSpacing = 1f;
        private int[] xOffsets;
        private boolean centerLabel = true;
        private int dividerColor = 0xFFDDDDDD;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = (Calendar) date.clone();
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            this.customListener = listener;
            return this;
        }

        public Builder setContentSize(int sp) {
            contentSize = sp;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String... labels) {
            this.labels = labels;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacing = multiplier;
            return this;
        }

        public Builder setTextXOffset(int... offsets) {
            xOffsets = offsets;
            return this;
        }

        public Builder isCenterLabel(boolean center) {
            centerLabel = center;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
