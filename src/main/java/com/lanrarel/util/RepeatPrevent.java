/*
 * Tracks which devices currently have a disconnect alarm running, in one static list shared across
 * the process; each entry is the fixed prefix plus the address.
 */
package com.lanrarel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复防止
 */
public class RepeatPrevent {
    private static final String DIS_CONNECTED_ALERTING = "DisConnectedAlerting";

    static List<String> list = new ArrayList<>();


    public static boolean hasDisConnectedAlerting(String devicAddress) {
        return list.contains(DIS_CONNECTED_ALERTING + devicAddress);
    }

    public static int getDisConnectedCount() {
        return list.size();
    }

    public static void addDisConnectedAlerting(String deviceAddress) {
        // No check for an existing entry is made, so adding one address twice counts it twice in
        // getDisConnectedCount and needs two removes.
        list.add(DIS_CONNECTED_ALERTING + deviceAddress);
    }

    public static void removeDisConnectedAlerting(String deviceAddress) {
        list.remove(DIS_CONNECTED_ALERTING + deviceAddress);
    }

}
