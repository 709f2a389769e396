/*
 * Gives the SDK's push service a message handler that titles notifications with the app name and
 * uses the launcher icon. Building each notification is left to the base handler. Each call to
 * getIGGPushMessageHandler builds a new handler bound to the application context.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.content.Context;

import com.syvitia.common.lib.R;
import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;

public class IggFirebaseMessagingService extends IGGFCMMessagingService {
    private static final String TAG = "FCMMessagingService";

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {
            @Override
            protected String notificationTitle() {
                // Uses the app name as the notification title.
                return IggFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected boolean generateNotification(Context context, String title, String message, String buttonURL, Class<?> tapActivityClass) {
                return super.generateNotification(context, title, message, buttonURL, tapActivityClass);
            }

            @Override
            protected int notificationIcon() {
                // The icon comes from a different package's R class than the title string does.
                return com.syvitia.bzbee.static_app.R.mipmap.ic_launcher;
            }
        };
    }
}
