// Stand-in for Google Play services' GoogleAuthUtil (Google Play services are not here).
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final String TAG = "GoogleAuthUtil";

    private static final Set<String> s_issuedTokens = new HashSet<>();

    private GoogleAuthUtil() {
    }

    /**
     * A token for the account and scope. The same account and scope always give the same token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("No account name.");
        }
        String token = "ya29." + UUID.nameUUIDFromBytes((accountName + "\n" + scope).getBytes(StandardCharsets.UTF_8));
        synchronized (s_issuedTokens) {
            s_issuedTokens.add(token);
        }
        Log.i(TAG, "getToken account:" + accountName + " scope:" + scope);
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        boolean known;
        synchronized (s_issuedTokens) {
            known = s_issuedTokens.remove(token);
        }
        Log.i(TAG, "invalidateToken known:" + known);
    }
}
