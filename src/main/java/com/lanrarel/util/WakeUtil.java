package com.lanrarel.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 亮屏和解锁工具类
 */
public class WakeUtil {

    /**
     * The static fields hold only the most recent locks. A new wake call releases the previous
     * wake lock, if still held, before replacing it.
     */
    private static PowerManager powerManager;

    private static KeyguardManager keyguardManager;
    private static KeyguardManager.KeyguardLock keyguardLock;
    private static PowerManager.WakeLock wakeLock;

    /**
     * @param context
     * @param isWake          是否亮屏
     * @param isUnLock        是否解锁
     * @param wakeKeepTimeout -1: 一直保持唤醒
     *                        其他：超时的毫秒数
     */
    public static void wakeAndUnlock(Context context, boolean isWake, boolean isUnLock, long wakeKeepTimeout) {
        if (isWake) {
            //获取电源管理器对象
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //deprecated
            int wake = PowerManager.ACQUIRE_CAUSES_WAKEUP;//激活亮度使包括键盘背光灯,照亮屏幕,亮度可能为0.
            int bright = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;// 保持高亮度,bright田不同的机器上呈现为不同状态. 没有电源键按钮的机器上背光灯是亮的.
            // 而其他的机器上可能这种状态就是常暗的.

            int all = wake | bright;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = powerManager.newWakeLock(all, "bright");
            // -1 holds the lock until it is released explicitly. Any other value auto-releases it
            // after that many milliseconds.
            if (wakeKeepTimeout == -1) {
                wakeLock.acquire();
            } else {
                //开启唤醒
                wakeLock.acquire(wakeKeepTimeout);
            }
            if (isUnLock) {
                //创建KeyguardManager
                keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                //创建KeyguardLock
                keyguardLock = keyguardManager.newKeyguardLock("unLock");
                //关闭系统锁屏
                keyguardLock.disableKeyguard();
            }
        } else if (!isUnLock) {
            //当取消解锁的时候就需要重启键盘锁
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            //释放之前获取的wakelock,屏锁lock
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

}
