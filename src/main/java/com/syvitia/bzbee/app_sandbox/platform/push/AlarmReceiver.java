package com.syvitia.bzbee.app_sandbox.platform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

/**
 * Receives the alarms of NotificationUtil.notifyByAlarm and shows their notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable notify = intent.getSerializableExtra("KEY_NOTIFY");
        try {
            // notifyByAlarm with one object stores NotifyObject.to, the form with a map stores
            // NotifyObject.toByte.
            NotifyObject notifyObj = null;
            if (notify instanceof String) {
                notifyObj = NotifyObject.from((String) notify);
            } else if (notify instanceof byte[]) {
                notifyObj = NotifyObject.fromByte((byte[]) notify);
            }
            NotificationUtil.notifyByAlarmByReciver(context, notifyObj);
        } catch (Exception e) {
            Log.e(TAG, "onReceive", e);
        }
    }
}
