package com.syvitia.bzbee.app_sandbox.platform.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * usage 1: alarm timer by the way.
 * NotifyObject m_notifyObj = new NotifyObject();
 * NotificationUtil.notifyByAlarm(this,  m_notifyObj);
 * usage 2: cancel all notifications and alarm timers.
 * NotificationUtil.clearAllNotifyMessage(this);
 */

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";

    /**
     * Preference file holding the highest alarm id handed out, read back by clearAllNotifyMessage
     * to know which alarms to cancel.
     */
    private static final String SHARE_PREFERENCE_NOTIFICATION = "SHARE_PREFERENCE_NOTIFICATION";

    public static final String PUSH_TYPE_SYNTHESIS = "PUSH_TYPE_SYNTHESIS";
    public static final String PUSH_TYPE_PLANT_GROW = "PUSH_TYPE_PLANT_GROW";
    public static final String PUSH_TYPE_NPC_RENT = "PUSH_TYPE_NPC_RENT";
    public static final String PUSH_TYPE_ANIMAL_PRO = "PUSH_TYPE_ANIMAL_PRO";
    public static final String PUSH_TYPE_ONLINEWELF = "PUSH_TYPE_ONLINEWELF";


    //For start alarm service
    private static final String ACTION_NAME = "TIMER_ACTION";

    /**
     * The alarm id. Each notifyByAlarm first takes it up to the stored maximum, so that after a
     * restart of the process new ids do not reuse the ids of alarms still pending.
     */
    private static int m_count = 0;

    /**
     * alarmManager.
     * @param context             The context relative.
     * @param notifyObj           The notify object.
     */
    public static void notifyByAlarm(Context context, NotifyObject notifyObj) {
        // A null object registers nothing and leaves the stored maximum id unchanged.
        if (notifyObj == null) {
            return;
        }
        m_count = Math.max(m_count, context.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getInt("KEY_MAX_ALARM_ID", 0));

        // With an empty m_times, one alarm is set at m_firstTime. Otherwise m_firstTime is ignored
        // and one alarm is set per positive entry of m_times.
        if (notifyObj.m_times.size() <= 0) {
            if (notifyObj.m_firstTime > 0) {
                try {
                    // register alarm timer, and send a broadcast after alarm
                    Map<String , Serializable> params = new HashMap<>();
                    params.put("KEY_NOTIFY_ID", notifyObj.m_type);
                    params.put("KEY_NOTIFY", NotifyObject.to(notifyObj));
                    // Each alarm takes a fresh id from ++m_count, so ids are contiguous from 1.
                    // With no alarm before and three times, ids 1, 2 and 3 are used and 3 is stored.
                    AlarmTimerUtil.setAlarmTimer(context ,
                        ++m_count,
                        notifyObj.m_firstTime,
                        ACTION_NAME,
                        params);
                } catch (IOException e) {
                    // A serialisation failure skips only this alarm. Because it throws before
                    // setAlarmTimer is called, m_count is not advanced.
                    e.printStackTrace();
                }
            }
        } else {
            for (long triggerTime  : notifyObj.m_times) {
                if (triggerTime <= 0) {
                    continue;
                }

                try {
                    // register alarm timer, and send a broadcast after alarm
                    Map<String , Serializable> params = new HashMap<>();
                    params.put("KEY_NOTIFY_ID", notifyObj.m_type);
                    params.put("KEY_NOTIFY", NotifyObject.to(notifyObj));
                    AlarmTimerUtil.setAlarmTimer(
                        context ,
                        ++m_count,
                        triggerTime,
                        ACTION_NAME,
                        params
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // save to shared preference.
        SharedPreferences firstPreference = context.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstPreference.edit();
        // The current counter is written after every alarm is registered, so the stored maximum
        // covers every id just handed out.
        editor.putInt("KEY_MAX_ALARM_ID", m_count);
        // commit() writes before returning, so a clear that follows sees the new maximum.
        editor.commit();
    }

    /**
     * alarmManager.
     * @param context             The context relative.
     * @param notifyObjs          The notify objects.
     */
    public static void notifyByAlarm(Context context, final Map<Integer, NotifyObject> notifyObjs) {
        m_count = Math.max(m_count, context.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE).getInt("KEY_MAX_ALARM_ID", 0));
        for (Integer objId  : notifyObjs.keySet()) {
            if (!notifyObjs.containsKey(objId)) {
                break;
            }

            NotifyObject notifyObj = notifyObjs.get(objId);
            if (notifyObj == null) {
                break;
            }

            // Same rule as the single-object overload: a single alarm at m_firstTime only when
            // m_times is empty.
            if (notifyObj.m_times.size() <= 0) {
                if (notifyObj.m_firstTime > 0) {
                    try {
                        // register alarm timer, and send a broadcast after alarm
                        Map<String , Serializable> params = new HashMap<>();
                        params.put("KEY_NOTIFY_ID", notifyObj.m_type);
                        // This overload stores the payload from NotifyObject.toByte, not
                        // NotifyObject.to as the single-object overload does.
                        params.put("KEY_NOTIFY", NotifyObject.toByte(notifyObj));
                        AlarmTimerUtil.setAlarmTimer(
                            context ,
                            ++m_count,
                            notifyObj.m_firstTime,
                            ACTION_NAME,
                            params
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (long triggerTime  : notifyObj.m_times) {
                    if (triggerTime <= 0) {
                        continue;
                    }

                    try {
                        // register alarm timer, and send a broadcast after alarm
                        Map<String , Serializable> params = new HashMap<>();
                        params.put("KEY_NOTIFY_ID", notifyObj.m_type);
                        params.put("KEY_NOTIFY", NotifyObject.toByte(notifyObj));
                        AlarmTimerUtil.setAlarmTimer(
                            context ,
                            ++m_count,
                            triggerTime,
                            ACTION_NAME,
                            params
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // save to shared preference.
        SharedPreferences firstPreference = context.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstPreference.edit();
        editor.putInt("KEY_MAX_ALARM_ID", m_count);
        editor.commit();
    }

    /**
     * The method is used for receiver. Shows the notification unless the game is on the foreground.
     * @param context   Context.
     * @param notifyObj Notification object.
     */
    public static void notifyByAlarmByReciver(final Context context, NotifyObject notifyObj) {
        if (context == null || notifyObj == null) {
            return;
        }

        // While the game is in front, the alarm is dropped, not deferred.
        if (isGameOnForeground(context)) {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // m_type is both the alarm's KEY_NOTIFY_ID and the notification id, so a new object of the
        // same type replaces the one already shown.
        notifyMessage(context, notifyObj, notifyObj.m_type , System.currentTimeMillis(), mNotificationManager);
    }

    //*************************************  Notification *********************************

    /**
     * Builds and shows the notification.
     * @param notificationId      The notification id.
     * @param when                The timestamp in milliseconds.
     */
    private static void notifyMessage(final Context context, final NotifyObject notifyObj, final int notificationId, long when, NotificationManager mNotificationManager) {
        if (context == null || notifyObj == null) {
            return;
        }

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The receiver always passes the current time, so this return only applies to explicit
        // non-positive values.
        if (when <= 0) {
            return;
        }

        Intent intent = new Intent(context, notifyObj.m_activityClass);
        if (notifyObj.m_param != null && notifyObj.m_param.trim().length() > 0) {
            intent.putExtra("param", notifyObj.m_param);
        }

        // The request code is the notification id, so each notification keeps its own tap intent.
        // FLAG_CANCEL_CURRENT renews only the one of the same id, with the latest "param" extra.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = null;

        // API 26 and later needs a channel. Recreating an existing channel only updates its name
        // and description; importance, lights and vibration keep their first values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "my_channel_01";
            String name = "notice";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(true);
            mChannel.setDescription("just show notice");
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[ ] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle(notifyObj.m_title)
                .setContentText(notifyObj.m_content)
                .setOngoing(false)
                .setSmallIcon(notifyObj.m_icon)
                .setWhen(System.currentTimeMillis());

            if (notifyObj.m_subText != null && notifyObj.m_subText.trim().length() > 0) {
                builder.setSubText(notifyObj.m_subText);
            }

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 to 25 builds through NotificationCompat without a channel id.
            NotificationCompat.Builder compBuilder = new NotificationCompat.Builder(context);
            compBuilder.setContentTitle(notifyObj.m_title)
                    .setContentText(notifyObj.m_content)
                    .setSmallIcon(notifyObj.m_icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());

            if (notifyObj.m_subText != null && notifyObj.m_subText.trim().length() > 0) {
                compBuilder.setSubText(notifyObj.m_subText);
            }

            notification = compBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API 16 to 22 uses the platform builder. Below 16 nothing is built, notification
            // stays null, and nothing is shown.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle(notifyObj.m_title)
                .setContentText(notifyObj.m_content)
                .setOngoing(false)
                .setSmallIcon(notifyObj.m_icon)
                .setWhen(System.currentTimeMillis());

            if (notifyObj.m_subText != null && notifyObj.m_subText.trim().length() > 0) {
                builder.setSubText(notifyObj.m_subText);
            }

            notification = builder.build();
        }

        if (notification != null) {
            mNotificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Cancels all shown notifications and all registered alarm timers.
     * @param context     Context
     */
    public static void clearAllNotifyMessage(Context context) {
        try {
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            SharedPreferences firstPreference = context.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
            int nMaxId = firstPreference.getInt("KEY_MAX_ALARM_ID", 0);
            // Relies on the ids being contiguous from 1. Cancelling an id that has no alarm is
            // harmless.
            for (int index = 1; index <= nMaxId; index ++) {
                AlarmTimerUtil.cancelAlarmTimer(context, ACTION_NAME, index);
            }
            // m_count is not reset, so later ids continue above the cleared range. The next stored
            // maximum still covers them because cancelling always starts at 1.
            firstPreference.edit().remove("KEY_MAX_ALARM_ID").commit();

        } catch (Exception ex) {
            Log.e(TAG, "NotifyMessage cancel failed.", ex);

        }
    }

    private static boolean isGameOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // From API 21 the running tasks include this app's own task even in the background, so
            // the importance of this app's process tells whether the game is in front.
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            if (list != null) {
                Log.d(TAG, "PackageName = " + context.getPackageName());
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    if (process.processName.equals(context.getPackageName()) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
