/*
 * Sets and cancels one-shot wake-up alarms that broadcast to AlarmReceiver. An alarm is matched by
 * its request code alarmId together with the intent that createIntent builds from the action.
 * PendingIntent matching ignores extras, so cancelAlarmTimer finds an alarm only when given the
 * same action and id that set it.
 */
package com.syvitia.bzbee.app_sandbox.platform.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/**
 * Alarms that broadcast their action, with their parameters as extras, to AlarmReceiver.
 */
public class AlarmTimerUtil {

    /**
     * Sets alarm alarmId to go off at triggerAtMillis (epoch milliseconds). An alarm with the same
     * id and action is replaced.
     */
    public static void setAlarmTimer(Context context, int alarmId, long triggerAtMillis, String action, Map<String, Serializable> params) {
        Intent intent = createIntent(context, action);
        // params must not be null, since it is iterated; an empty map sets an alarm that carries
        // no extras.
        for (Map.Entry<String, Serializable> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent, and
        // FLAG_IMMUTABLE keeps them fixed after that.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact on current Android, so the system may delay delivery; RTC_WAKEUP uses
        // wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    public static void cancelAlarmTimer(Context context, String action, int alarmId) {
        // With FLAG_NO_CREATE the lookup returns null when no matching intent exists, so
        // cancelling an alarm that was never set does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, createIntent(context, action), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself also makes later FLAG_NO_CREATE lookups for this
            // alarm return null.
            pendingIntent.cancel();
        }
    }

    private static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(action);
        // The explicit class sends the broadcast only to AlarmReceiver, and the action keeps
        // intents of different kinds apart.
        intent.setClass(context, AlarmReceiver.class);
        return intent;
    }
}
