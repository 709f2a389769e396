// Stand-in for the WeGamers community SDK facade (the WeGamers SDK is not here).
package com.syvitia.bzbee.app_sandbox;

import android.util.Log;

public final class WeGamers {

    private static final String TAG = "WeGamers";

    private static boolean s_registered = false;
    private static boolean s_paused = false;
    private static boolean s_shut = false;

    private WeGamers() {
    }

    public static void registerMessage() {
        s_registered = true;
        s_shut = false;
        Log.i(TAG, "registerMessage");
    }

    public static void shutWeGamers() {
        s_registered = false;
        s_shut = true;
        Log.i(TAG, "shutWeGamers");
    }

    public static void onPause() {
        s_paused = true;
        Log.i(TAG, "onPause");
    }

    public static void onResume() {
        s_paused = false;
        Log.i(TAG, "onResume");
    }

    /** For tests: registered by registerMessage and not shut since. */
    public static boolean isRegistered() {
        return s_registered;
    }

    /** For tests: paused by onPause and not resumed since. */
    public static boolean isPaused() {
        return s_paused;
    }

    /** For tests: shut by shutWeGamers and not registered since. */
    public static boolean isShut() {
        return s_shut;
    }
}
