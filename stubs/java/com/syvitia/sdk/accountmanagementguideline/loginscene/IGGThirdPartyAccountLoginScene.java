// Stand-in for the IGG SDK's third-party login scene (the maker's SDK is not served here). A
// third-party account is the one bound to the platform and token.
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGThirdPartyAccountLoginScene {

    public interface IGGThirdPartyAccountLoginCheckListener {
        void onComplete(IGGException exception, boolean exists, String iggId);
    }

    public interface IGGThirdPartyAccountCreateAndLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    public interface IGGThirdPartyAccountLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    private static AccountStore.Account owner(IGGThirdPartyAuthorizationProfile profile) {
        return AccountStore.get().findByBinding(profile.getPlatform(), profile.getToken());
    }

    public void checkCandidate(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginCheckListener listener) {
        final AccountStore.Account owner = owner(profile);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(IGGException.noneException(), owner != null, owner == null ? "" : owner.iggId);
            }
        });
    }

    /**
     * Makes an account bound to the credentials and logs in to it; fails when one exists.
     */
    public void createAndLogin(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountCreateAndLoginListener listener) {
        AccountStore store = AccountStore.get();
        IGGSession created = null;
        if (owner(profile) == null) {
            AccountStore.Account account = store.create();
            account.bind(profile.getPlatform(), profile.getToken(), profile.getToken());
            created = store.login(account, IGGLoginType.getInstanceFromTypeName(profile.getPlatform()), profile.getToken());
        }
        final IGGSession session = created;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    listener.onComplete(AccountStore.error(AccountStore.ACCOUNT_EXISTS), null);
                } else {
                    listener.onComplete(IGGException.noneException(), session);
                }
            }
        });
    }

    public void login(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginListener listener) {
        AccountStore.Account owner = owner(profile);
        final IGGSession session = owner == null ? null : AccountStore.get().login(owner, IGGLoginType.getInstanceFromTypeName(profile.getPlatform()), profile.getToken());
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    listener.onComplete(AccountStore.error(AccountStore.ACCOUNT_NOT_FOUND), null);
                } else {
                    listener.onComplete(IGGException.noneException(), session);
                }
            }
        });
    }
}
