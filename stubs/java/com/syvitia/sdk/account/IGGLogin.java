// Stand-in for the IGG SDK's automatic login (the maker's SDK is not served here).
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGLogin {

    private static final IGGLogin s_instance = new IGGLogin();

    private IGGLoginDelegate m_loginDelegate;

    public static IGGLogin sharedInstance() {
        return s_instance;
    }

    public void setLoginDelegate(IGGLoginDelegate loginDelegate) {
        m_loginDelegate = loginDelegate;
    }

    /**
     * Logs in again with the account of the last session, else as the guest of this device (made
     * on first use).
     */
    public void start(final IGGLoginListener listener) {
        AccountStore store = AccountStore.get();
        IGGSession last = store.lastSession();
        AccountStore.Account account = last == null ? null : store.find(last.getIGGId());
        IGGLoginType loginType = last == null ? IGGLoginType.GUEST : last.getLoginType();
        String key = last == null ? "" : last.getThirdPlatformAccessKey();
        if (account == null) {
            String deviceId = IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
            account = store.findByBinding(IGGLoginType.GUEST.getTypeName(), deviceId);
            if (account == null) {
                account = store.create();
                account.bind(IGGLoginType.GUEST.getTypeName(), deviceId, "");
            }
            loginType = IGGLoginType.GUEST;
        }
        final IGGSession session = store.login(account, loginType, key);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginFinished(IGGException.noneException(), session);
            }
        });
    }

    /**
     * For tests and the launcher: the current session expires and the login delegate is told.
     */
    public void expireCurrentSession() {
        final IGGSession session = IGGSession.currentSession;
        session.expire();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (m_loginDelegate != null) {
                    m_loginDelegate.onSessionExpired(session);
                }
            }
        });
    }
}
