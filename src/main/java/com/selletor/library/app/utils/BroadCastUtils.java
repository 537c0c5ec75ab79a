package com.selletor.library.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播发送/监听器
 */

public class BroadCastUtils {

    /**
     * One listener and one receiver serve all callers: a new registration replaces the listener
     * for every context already registered.
     */
    static OnBroadcastReceiverListener listener;
    static Context context;

    /**
     * The send methods without a context need init first.
     */
    public static void init(Context context) {
        BroadCastUtils.context = context;
    }

    /**
     * 注册广播消息监听
     * <br>使用<code style="color: blue;">{@link BroadCastUtils#unRrgistBroadCastListener(Context)}</code>注销
     * @param context context
     * @param actions 需要监听的actions
     * @param listener
     */
    public static void registBroadCastListener(Context context, String[] actions,OnBroadcastReceiverListener listener){
        BroadCastUtils.listener = listener;
        IntentFilter filter = new IntentFilter();
        // A null actions array throws here, before anything is registered.
        for (String s : actions) {
            filter.addAction(s);
        }
        try {
            // Failures are printed and swallowed, so the caller cannot tell whether registration
            // happened.
            context.registerReceiver(receiver,filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送广播
     * @param context context
     * @param action 发送的action
     */
    public static void sendBroadCast(Context context,String action){
        context.sendBroadcast(new Intent(action));
    }

    /**
     * 发送广播
     * @param context context
     * @param action 发送的action
     * @param tag tag
     * @param msg msg
     */
    public static void sendBroadCast(Context context,String action,String tag,String msg){
        // tag is the extra key and msg its String value.
        context.sendBroadcast(new Intent(action).putExtra(tag,msg));
    }

    /**
     * 发送广播
     * @param action 发送的action
     */
    public static void sendBroadCast(String action){
        context.sendBroadcast(new Intent(action));
    }

    /**
     * 发送广播
     * @param action 发送的action
     * @param tag tag
     * @param msg msg
     */
    public static void sendBroadCast(String action,String tag,String msg){
        context.sendBroadcast(new Intent(action).putExtra(tag,msg));
    }

    static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener!=null) {
                listener.onReceive(context,intent,intent.getAction());
            }
        }
    };

    /**
     * The listener is not cleared. Unregistering a context that was never registered fails; the
     * exception is printed and swallowed.
     */
    public static void unRrgistBroadCastListener(Context context){
        try {
            context.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnBroadcastReceiverListener{
        void onReceive(Context context, Intent intent,String action);
    }
}
