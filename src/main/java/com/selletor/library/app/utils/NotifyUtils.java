/*
 * Builds and posts status-bar notifications through the system NotificationManager, which the
 * constructor looks up once from the given Context. setNotify fills a single
 * NotificationCompat.Builder and posts it under the caller's id. The builder is created on the
 * first call and reused by every later one. cancelAll removes every notification this app has
 * posted.
 */
package com.selletor.library.app.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

/**
 * 通知类
 */
public class NotifyUtils {

    private Context context;
    private NotificationManager mNotificationManager;
    /**
     * Created by the first setNotify and then kept. Sound and vibration are only ever set on it,
     * never cleared, so once one call enables them, later calls that pass false still carry them.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * 构造方法
     * @param context 上下文
     */
    public NotifyUtils(Context context) {
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * 设置状态栏的通知
     * @param contentTitle 通知标题
     * @param contentText  通知内容
     * @param ticker 状态栏滚动提示文字
     * @param bigIcon 大图标
     * @param smallIcon 小图标
     * @param notifyId 通知ID
     * @param needSound 声音
     * @param needVibrate 振动
     * @param jumpTo 跳转意图（未使用）
     */
    public void setNotify(String contentTitle,String contentText,String ticker,int bigIcon,int smallIcon,int notifyId,boolean needSound,boolean needVibrate,Intent jumpTo) {
        if(this.mBuilder==null)this.mBuilder=new NotificationCompat.Builder(this.context);

        this.mBuilder.setSmallIcon(smallIcon);
        this.mBuilder.setContentTitle(contentTitle);
        this.mBuilder.setContentText(contentText);
        this.mBuilder.setTicker(ticker);
        // decodeResource turns the bigIcon resource id into a new Bitmap on every call.
        this.mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),bigIcon));

        if (needSound) {
            this.mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION));
        }

        if (needVibrate) {
            // Android reads the pattern as a start delay followed by alternating on and off times:
            // wait 2000 ms, vibrate for 1000 ms, then stay off for 4000 ms.
            this.mBuilder.setVibrate(new long[]{2000, 1000, 4000});
        }


        // Tapping the notification does not dismiss it.
        this.mBuilder.setAutoCancel(false);

        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // a second one.
        mNotificationManager.notify(notifyId, this.mBuilder.build());
    }

    /**
     * 关闭所有通知
     */
    public void cancelAll() {
        this.mNotificationManager.cancelAll();
    }

}
