// Stand-in for the IGG SDK's distributor app store (the maker's SDK is not served here).
package com.syvitia.sdk.apprating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The Google Play page of a package.
 */
public class IGGDistributorAppStore {

    private static final String TAG = "IGGDistributorAppStore";

    private final String m_packageName;

    IGGDistributorAppStore(String packageName) {
        m_packageName = packageName;
    }

    public void openStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app store to open " + m_packageName, e);
        }
    }
}
