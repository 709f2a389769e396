// Stand-in for the Facebook SDK's AppEventsLogger (the Facebook SDK is not here).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private static final String EVENT_ACTIVATED_APP = "fb_mobile_activate_app";

    private static final List<Pair<String, String>> s_loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * Keeps the event only in memory; the Facebook SDK sends it to Facebook.
     */
    public static void activateApp(Application application) {
        String packageName = application.getPackageName();
        synchronized (s_loggedEvents) {
            s_loggedEvents.add(new Pair<String, String>(EVENT_ACTIVATED_APP, packageName));
        }
        Log.i(TAG, "logEvent " + EVENT_ACTIVATED_APP + " " + packageName);
    }
}
