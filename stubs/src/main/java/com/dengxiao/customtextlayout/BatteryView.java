// Stand-in for the unserved com.dengxiao customtextlayout library: a small view written for this
// project that draws a battery outline filled to the given percentage.
package com.dengxiao.customtextlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPower(int power) {
        power = Math.max(0, Math.min(100, power));
        if (power != this.power) {
            this.power = power;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (32 * d), widthMeasureSpec), resolveSize((int) (16 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(1f, h / 10);
        float cap = w / 12;
        float body = w - cap;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setColor(0xFF666666);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body, h / 3, w, h * 2 / 3, paint);
        paint.setColor(0xFF43A047);
        float inner = body - 4 * stroke;
        canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * power / 100f, h - 2 * stroke, paint);
        canvas.restore();
    }
}
