// Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Login goes through an activity result: the login screen answers RESULT_OK with the account
 * name under EXTRA_ACCOUNT, or RESULT_CANCELED.
 */
public final class LoginManager {

    private static final String TAG = "LoginManager";

    /** The request code the login screen is started with. */
    public static final int REQUEST_CODE = 64206;
    /** The String extra of the login result that names the account. */
    public static final String EXTRA_ACCOUNT = "account";

    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static final LoginManager s_instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onLoginResult(callback, resultCode, data);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void onLoginResult(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        Log.i(TAG, "login result:" + resultCode + " account:" + account);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(account)) {
            // The token is built from a name-based UUID of the account, so one account always gets
            // the same token; the Facebook SDK instead returns the access token Facebook issues.
            callback.onSuccess(new LoginResult(new AccessToken("EAA" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)))));
        } else {
            callback.onError(new FacebookException("Log in failed, result code " + resultCode));
        }
    }
}
