package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the platform handlers: they work on the game activity.
 */
public class HandlerBase {

    protected Activity m_mainActivity = null;

    public boolean initialize(Activity activity) {
        m_mainActivity = activity;
        return true;
    }

    /**
     * Shows a short toast. Safe to call from any thread: it runs on the UI thread.
     */
    public void showToast(final String text) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_mainActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
