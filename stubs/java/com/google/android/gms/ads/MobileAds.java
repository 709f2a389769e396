// Stand-in for the Google Mobile Ads SDK's MobileAds (the Mobile Ads SDK is not here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private static final String TAG = "MobileAds";

    private static boolean s_initialized = false;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        s_initialized = true;
        Log.i(TAG, "initialize");
    }
}
