// Stand-in for Fabric Crashlytics (the Crashlytics SDK is not here).
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static String s_userIdentifier = null;

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        s_userIdentifier = identifier;
        Log.i(TAG, "setUserIdentifier " + identifier);
    }
}
