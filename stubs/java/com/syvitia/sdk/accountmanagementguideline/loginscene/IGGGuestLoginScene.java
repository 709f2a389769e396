// Stand-in for the IGG SDK's guest login scene (the maker's SDK is not served here). The guest
// account of this device is the one bound to its guest device id.
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGGuestLoginScene {

    public interface IGGGuestLoginCheckingListener {
        void onComplete(IGGException e, boolean isExisting, String guestNickname);
    }

    public interface IGGGuestCreateAndLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    public interface IGGGuestLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    private static String deviceId() {
        return IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
    }

    private static AccountStore.Account guest() {
        return AccountStore.get().findByBinding(IGGLoginType.GUEST.getTypeName(), deviceId());
    }

    public void checkCandidate(final IGGGuestLoginCheckingListener listener) {
        final AccountStore.Account guest = guest();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(IGGException.noneException(), guest != null, guest == null ? "" : guest.nickname());
            }
        });
    }

    /**
     * Makes the guest account of this device, unless it has one, and logs in to it.
     */
    public void createAndLogin(final IGGGuestCreateAndLoginListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account guest = guest();
        if (guest == null) {
            guest = store.create();
            guest.bind(IGGLoginType.GUEST.getTypeName(), deviceId(), "");
        }
        final IGGSession session = store.login(guest, IGGLoginType.GUEST, "");
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(IGGException.noneException(), session);
            }
        });
    }

    public void login(final IGGGuestLoginListener listener) {
        AccountStore.Account guest = guest();
        final IGGSession session = guest == null ? null : AccountStore.get().login(guest, IGGLoginType.GUEST, "");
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
