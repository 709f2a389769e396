/*
 * Starts AppsFlyer attribution on the application of the activity stored by initialize, so
 * initAppFlyer must come after initialize or m_mainActivity is still null.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import com.appsflyer.AppsFlyerLib;

/**
 * AppsFlyer install attribution, started with the SDK init (message 20080).
 */
public class AppsFlyerHandler extends HandlerBase {

    private static AppsFlyerHandler m_instance = new AppsFlyerHandler();

    private AppsFlyerHandler() {
    }

    public static AppsFlyerHandler getInstance() {
        return m_instance;
    }

    public void initAppFlyer() {
        AppsFlyerLib.getInstance().start(m_mainActivity.getApplication());
    }
}
