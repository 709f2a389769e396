// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the AppsFlyer SDK is not here).
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib s_instance = new AppsFlyerLib();

    private boolean m_started = false;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return s_instance;
    }

    public void start(Context context) {
        m_started = true;
        Log.i(TAG, "start " + context.getPackageName());
    }
}
