package com.syvitia.bzbee.app_sandbox.platform;

import com.google.android.gms.ads.MobileAds;

/**
 * Rewarded video ads. The ad SDK is started once a player has logged in.
 */
public class AdsHandler extends HandlerBase {

    private static AdsHandler m_instance = new AdsHandler();

    private AdsHandler() {
    }

    public static AdsHandler getInstance() {
        return m_instance;
    }

    public void initRewardedVideoAd() {
        MobileAds.initialize(m_mainActivity);
    }
}
