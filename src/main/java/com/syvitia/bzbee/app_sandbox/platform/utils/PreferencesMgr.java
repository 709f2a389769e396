/*
 * A singleton that opens the private "sandboxconfig" preferences file. m_preferences stays null
 * until initialize is called with an activity.
 */
package com.syvitia.bzbee.app_sandbox.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's own preferences file.
 */
public class PreferencesMgr {

    private static final String PREFERENCES_NAME = "sandboxconfig";

    private static PreferencesMgr s_instance = new PreferencesMgr();

    private SharedPreferences m_preferences = null;

    private PreferencesMgr() {
    }

    public static PreferencesMgr getInstance() {
        return s_instance;
    }

    public boolean initialize(Activity activity) {
        // MODE_PRIVATE limits the file to this app.
        m_preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return true;
    }
}
