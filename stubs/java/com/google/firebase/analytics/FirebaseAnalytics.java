// Stand-in for Firebase Analytics (the Firebase SDK is not here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics s_instance = null;
    private static final List<Pair<String, Bundle>> s_loggedEvents = new ArrayList<>();

    public static final class Event {
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String LEVEL_UP = "level_up";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CHARACTER = "character";
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";
        public static final String METHOD = "method";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here; Firebase uses it to set up the instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new FirebaseAnalytics();
        }
        return s_instance;
    }

    /**
     * Keeps a copy of the event in memory and writes it to logcat; the Firebase SDK uploads events
     * to Firebase instead.
     */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (s_loggedEvents) {
            s_loggedEvents.add(new Pair<String, Bundle>(name, copy));
        }
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    /** For tests: the events logged so far, oldest first, as (name, parameters). */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (s_loggedEvents) {
            return new ArrayList<>(s_loggedEvents);
        }
    }
}
