// Stand-in for the Facebook SDK's LoginResult (the Facebook SDK is not here).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken m_accessToken;

    public LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_accessToken;
    }
}
