/*
 * Holds the action strings for three app broadcasts, so that senders and receivers match on
 * exactly the same text instead of repeating literals.
 */
package com.lanrarel.util;

/**
 * 常量集合
 */
public class Constants {
    public static final String BROADCAST_NOTIFY_DATA_SET_CHANGE = "android.broadcast.BROADCAST_NOTIFY_DATA_SET_CHANGE";
    public static final String BROADCAST_NOTIFY_BLESCANNERLISTENER = "android.broadcast.BROADCAST_NOTIFY_BLESCANNERLISTENER";
    public static final String BROADCAST_CAN_COMMUNICATION = "android.broadcast.BROADCAST_CAN_COMMUNICATION";

}
