// Stand-in for the IGG SDK's FCM push registration (the maker's SDK is not served here).
package com.syvitia.sdk.push;

import android.util.Log;

/**
 * Keeps the IGG id that push messages are addressed to.
 */
public class IGGFCMPushNotification {

    private static final String TAG = "IGGFCMPushNotification";

    private static final IGGFCMPushNotification s_instance = new IGGFCMPushNotification();

    private String m_iggId = "";

    public static IGGFCMPushNotification sharedInstance() {
        return s_instance;
    }

    public synchronized void initialize(String iggId) {
        m_iggId = iggId == null ? "" : iggId;
        Log.i(TAG, "push messages for IGG id " + m_iggId);
    }
}
