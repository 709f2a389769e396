// Stand-in for Google Play services' UserRecoverableAuthException (Google Play services are not here).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        m_intent = intent;
    }

    /**
     * The Intent that lets the user fix the problem, or null.
     */
    public Intent getIntent() {
        return m_intent == null ? null : new Intent(m_intent);
    }
}
