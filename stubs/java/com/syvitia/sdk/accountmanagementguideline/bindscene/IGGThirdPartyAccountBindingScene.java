// Stand-in for the IGG SDK's third-party binding scene (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGThirdPartyAccountBindingScene {

    public interface IGGThirdPartyAccountBindListener {
        void onComplete(IGGException exception, String iggId);
    }

    /**
     * Binds the credentials to the current account. Credentials bound already fail with the IGG
     * id of the account that holds them; any other failure gives "".
     */
    public void bind(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountBindListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account current = store.current();
        AccountStore.Account owner = store.findByBinding(profile.getPlatform(), profile.getToken());
        final IGGException result;
        final String iggId;
        if (current == null) {
            result = AccountStore.error(AccountStore.NO_SESSION);
            iggId = "";
        } else if (owner != null) {
            result = AccountStore.error(AccountStore.ACCOUNT_EXISTS);
            iggId = owner.iggId;
        } else if (current.binding(profile.getPlatform()) != null) {
            result = AccountStore.error(AccountStore.ACCOUNT_EXISTS);
            iggId = "";
        } else {
            current.bind(profile.getPlatform(), profile.getToken(), profile.getToken());
            result = IGGException.noneException();
            iggId = current.iggId;
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result, iggId);
            }
        });
    }
}
