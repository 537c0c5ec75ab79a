/*
 * Turns the dormancy alarm broadcast into two EventBus events for ForUService. Both events are
 * posted whatever the flag is, and the flag is only logged.
 */
package com.lanrarel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrarel.modle.UpdateEvent;
import com.selletor.library.app.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Daily dormancy alarm ("flag" 1 = start, 2 = end, set by ForUService). ForUService handles both
 * events: it arms both alarms for their next time and writes the alert config of the connected
 * tags, which now follows the dormancy state.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("dormancy alarm, flag " + intent.getStringExtra("flag"));
        // Posted on the default bus; both events are posted on every alarm.
        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_TIME_OPEN));
        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_CONFIG_OPEN));
    }
}
