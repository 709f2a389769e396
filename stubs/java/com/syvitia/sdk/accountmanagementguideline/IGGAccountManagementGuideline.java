// Stand-in for the IGG SDK's account management guideline (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline;

import android.app.Activity;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGAccountBindScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGAccountLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGAccountManagementGuideline {

    public interface IGGAccountManagementGuidelineListener {
        void onComplete(IGGException exception, IGGUserProfile profile);
    }

    private static final IGGAccountManagementGuideline s_instance = new IGGAccountManagementGuideline();

    public static IGGAccountManagementGuideline sharedInstance() {
        return s_instance;
    }

    public IGGAccountLoginScene getAccountLoginScene(Activity activity) {
        return new IGGAccountLoginScene();
    }

    public IGGAccountBindScene getAccountBindScene(Activity activity) {
        return new IGGAccountBindScene();
    }

    public IGGEmailPasswordResetScene getEmailPasswordResetScene(Activity activity) {
        return new IGGEmailPasswordResetScene();
    }

    /**
     * The profile of the account that logged in last; empty before any login.
     */
    public IGGUserProfile getUserProfile() {
        IGGSession last = AccountStore.get().lastSession();
        if (last == null) {
            return new IGGUserProfile(null, "");
        }
        return new IGGUserProfile(AccountStore.get().find(last.getIGGId()), last.getLoginType().name());
    }

    /**
     * Loads the profile of the current session's account.
     */
    public void loadUser(final IGGAccountManagementGuidelineListener listener) {
        final AccountStore.Account account = AccountStore.get().current();
        final String loginType = IGGSession.currentSession.getLoginType().name();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onComplete(AccountStore.error(AccountStore.NO_SESSION), null);
                } else {
                    listener.onComplete(IGGException.noneException(), new IGGUserProfile(account, loginType));
                }
            }
        });
    }
}
