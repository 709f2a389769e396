// Stand-in for the Facebook SDK's CallbackManagerImpl (the Facebook SDK is not here).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one callback per request code; a later registration for the same code replaces the
 * earlier one.
 */
public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> m_callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        m_callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = m_callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        return callback.onActivityResult(resultCode, data);
    }
}
