/*
 * A singleton whose initialize first stores the activity through the base class, then activates
 * Facebook app-event logging on that activity's application; it reports success without checking
 * the result.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

/**
 * Facebook app events: the app's activation is logged when the handlers start.
 */
public class FacebookEventHandler extends HandlerBase {

    private static FacebookEventHandler m_instance = new FacebookEventHandler();

    private FacebookEventHandler() {
    }

    public static FacebookEventHandler getInstance() {
        return m_instance;
    }

    @Override
    public boolean initialize(Activity activity) {
        super.initialize(activity);
        AppEventsLogger.activateApp(activity.getApplication());
        return true;
    }
}
