// Stand-in for the IGG SDK's push message handler (the maker's SDK is not served here).
package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Shows push messages as notifications. Apps override the title, the icon or the notification.
 */
public class IGGPushMessageHandler {

    private static final String TAG = "IGGPushMessageHandler";
    private static final String CHANNEL_ID = "igg_push";
    /** The state that a tap intent reports to IGGMessageMarker: the player opened the message. */
    private static final String STATE_OPENED = "1";

    private static int s_nextNotificationId = 1;

    private final Context m_context;
    private String m_messageId;

    public IGGPushMessageHandler(Context context) {
        m_context = context;
    }

    /**
     * Shows the message; a tap opens the button URL if there is one, else the app's launch
     * activity, with the message id and its opened state.
     */
    public boolean showMessage(String messageId, String message, String buttonURL) {
        m_messageId = messageId;
        return generateNotification(m_context, notificationTitle(), message, buttonURL, launchActivityClass());
    }

    /**
     * The app's name.
     */
    protected String notificationTitle() {
        return m_context.getApplicationInfo().loadLabel(m_context.getPackageManager()).toString();
    }

    /**
     * The app's icon.
     */
    protected int notificationIcon() {
        int icon = m_context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    protected boolean generateNotification(Context context, String title, String message, String buttonURL, Class<?> tapActivityClass) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(notificationIcon())
                .setAutoCancel(true);
        Intent tap = null;
        if (buttonURL != null && !buttonURL.isEmpty()) {
            tap = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonURL));
        } else if (tapActivityClass != null) {
            tap = new Intent(context, tapActivityClass);
        }
        int id = nextNotificationId();
        if (tap != null) {
            tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("messageId", m_messageId).putExtra("messageState", STATE_OPENED);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, id, tap, flags));
        }
        manager.notify(id, builder.build());
        return true;
    }

    private Class<?> launchActivityClass() {
        Intent launch = m_context.getPackageManager().getLaunchIntentForPackage(m_context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no launch activity class " + component.getClassName(), e);
            return null;
        }
    }

    private static synchronized int nextNotificationId() {
        return s_nextNotificationId++;
    }
}
