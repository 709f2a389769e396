// Stand-in for the IGG SDK's app rating (the maker's SDK is not served here).
package com.syvitia.sdk.apprating;

import android.app.Application;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;
import com.syvitia.util.DeviceUtil;

/**
 * The store to rate the app in is Google Play, for the package of the application.
 */
public class IGGAppRating {

    public interface IGGAppRatingListener {
        void onFinish(IGGException exception, IGGDistributorAppStore appStore);
    }

    public void getDefaultDistributorAppStore(final IGGAppRatingListener listener) {
        Application application = IGGSDK.sharedInstance().getApplication();
        final IGGException exception;
        final IGGDistributorAppStore store;
        if (application == null) {
            exception = IGGException.exception(IGGAppRatingErrorCode.Companion.getAPPRATING_ERROR_FOR_UNKNOW(), "0");
            store = null;
        } else if (!DeviceUtil.isNetworkConnected(application)) {
            exception = IGGException.exception(IGGAppRatingErrorCode.Companion.getAPPRATING_ERROR_FOR_SYSTEM_NETWORK(), "0");
            store = null;
        } else {
            exception = IGGException.noneException();
            store = new IGGDistributorAppStore(application.getPackageName());
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(exception, store);
            }
        });
    }
}
