// Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not here).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Hands an activity result to the callback registered for its request code. Returns false
     * when no callback is registered for it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
