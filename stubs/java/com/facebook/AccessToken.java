// Stand-in for the Facebook SDK's AccessToken (the Facebook SDK is not here).
package com.facebook;

public final class AccessToken {

    private final String m_token;

    public AccessToken(String token) {
        m_token = token;
    }

    public String getToken() {
        return m_token;
    }
}
