// Stand-in for the IGG SDK's push message marker (the maker's SDK is not served here).
package com.syvitia.sdk.push;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the state that the app reports for a push message it was opened with.
 */
public class IGGMessageMarker {

    private static final String TAG = "IGGMessageMarker";

    private static final Map<String, String> s_reportedStates = new HashMap<>();

    /**
     * Reads the "messageId" and "messageState" extras; an intent without a message id reports
     * nothing.
     */
    public static void onMessageUpdateState(Intent intent) {
        String messageId = intent == null ? null : intent.getStringExtra("messageId");
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        String state = intent.getStringExtra("messageState");
        if (state == null) {
            state = "0";
        }
        synchronized (s_reportedStates) {
            s_reportedStates.put(messageId, state);
        }
        Log.i(TAG, "message " + messageId + " state " + state);
    }

    /**
     * For tests: the last state reported for each message id.
     */
    public static Map<String, String> reportedStates() {
        synchronized (s_reportedStates) {
            return new HashMap<>(s_reportedStates);
        }
    }
}
