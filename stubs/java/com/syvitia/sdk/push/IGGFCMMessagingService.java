// Stand-in for the IGG SDK's FCM messaging service (the maker's SDK is not served here).
package com.syvitia.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with a push message in the "message" extra (its id in "messageId", and a button URL in
 * "url"), it has the app's push handler show it.
 */
public abstract class IGGFCMMessagingService extends Service {

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null && !message.isEmpty()) {
            getIGGPushMessageHandler().showMessage(intent.getStringExtra("messageId"), message, intent.getStringExtra("url"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
