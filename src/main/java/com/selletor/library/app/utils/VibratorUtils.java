/*
 * Wraps the system Vibrator behind one shared instance returned by get. The Vibrator is looked up
 * once, from the Context given to the first get call. Every vibrate method forwards to it, and
 * cancel stops whatever is running, including the repeating pattern started by longVibrate.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 手机振动工具类，封装了多种振动方式。
 */
public class VibratorUtils {

    /** 振动器对象 */
    private Vibrator vibrator;
    /** 实例对象 */
    private static VibratorUtils instance;

    /** 默认振动模式 */
    public static final long[] VIBRATION_TIME = {250, 250, 250, 250};

    public void cancel() {
        this.vibrator.cancel();
    }

    /**
     * 按默认模式振动，不循环
     */
    public void simpleVibrate() {
        this.vibrate(VIBRATION_TIME, false);
    }

    /**
     * 循环振动
     */
    public void longVibrate() {
        this.vibrate(VIBRATION_TIME, true);
    }

    /**
     * 持续振动
     * @param milliseconds 持续时间
     */
    public void vibrate(long milliseconds) {
        // Vibrates continuously for the given number of milliseconds.
        this.vibrator.vibrate(milliseconds);
    }

    /**
     * 自定义模式振动
     * @param pattern 模式
     * @param isRepeat 是否循环
     */
    public void vibrate(long[] pattern, boolean isRepeat) {
        // Android takes the second argument as the pattern index to loop back to, or -1 for no
        // repeat. With VIBRATION_TIME the first 250 is a start delay. Repeating restarts at index
        // 1, which skips that delay, and keeps going until cancel is called.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }


    /**
     * 获取实例对象
     * @param context 上下文
     * @return 实例对象
     */
    public static VibratorUtils get(Context context) {
        // Not synchronized. The Context from the first call supplies the Vibrator, and contexts
        // passed later are ignored.
        if (instance == null) {
            instance = new VibratorUtils(context);
        }
        return instance;
    }

    /**
     * Private, so instances come only from get.
     */
    private VibratorUtils(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

}
