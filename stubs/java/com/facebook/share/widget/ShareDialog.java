// Stand-in for the Facebook SDK's ShareDialog (the Facebook SDK is not here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Sharing goes through an activity result: the share screen is started with an ACTION_SEND
 * Intent and answers RESULT_OK or RESULT_CANCELED.
 */
public final class ShareDialog {

    private static final String TAG = "ShareDialog";

    /** The request code the share screen is started with. */
    public static final int REQUEST_CODE = 64207;

    private static final String EXTRA_QUOTE = "com.facebook.share.QUOTE";
    private static final String EXTRA_DESCRIPTION = "com.facebook.share.DESCRIPTION";

    private final Activity m_activity;
    /** The link last shown, which the post id is made from. */
    private String m_link = null;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onShareResult(callback, resultCode);
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        m_link = content.getContentUrl() == null ? "" : content.getContentUrl().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, m_link);
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        intent.putExtra(Intent.EXTRA_TITLE, content.getContentTitle());
        intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
        Log.i(TAG, "show " + m_link);
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void onShareResult(FacebookCallback<Sharer.Result> callback, int resultCode) {
        Log.i(TAG, "share result:" + resultCode + " link:" + m_link);
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result(UUID.nameUUIDFromBytes(m_link.getBytes(StandardCharsets.UTF_8)).toString()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share failed, result code " + resultCode));
        }
    }
}
