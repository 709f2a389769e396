// Stand-in for the IGG SDK's social circle (the maker's SDK is not served here).
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contact phones are kept on the local accounts; the players one may know are the other accounts
 * that share a contact phone with one's own.
 */
public class IGGSocialCircle {

    public void registerAcceptedNetworkUsers(List<IGGAcceptedNetworkUser> users, final IGGSocialCircleListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account account = store.current();
        if (account != null && users != null) {
            synchronized (store) {
                for (IGGAcceptedNetworkUser user : users) {
                    String phone = user == null ? "" : normalize(user.phone());
                    if (!phone.isEmpty()) {
                        account.contactPhones.add(phone);
                    }
                }
            }
        }
        final boolean registered = account != null;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegisteringFinished(registered ? IGGException.noneException() : IGGException.exception("120501", "3000"));
            }
        });
    }

    public void findPeoplePlayerMayKnow(final IGGSocialCircleListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account account = store.current();
        List<IGGSocialCircleSuggestion> suggestions = null;
        if (account != null) {
            suggestions = new ArrayList<>();
            synchronized (store) {
                for (AccountStore.Account other : store.accounts()) {
                    if (!other.iggId.equals(account.iggId) && !Collections.disjoint(other.contactPhones, account.contactPhones)) {
                        suggestions.add(new IGGSocialCircleSuggestion(other.iggId));
                    }
                }
            }
        }
        final List<IGGSocialCircleSuggestion> result = suggestions;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onFindingFinished(IGGException.exception("120502", "3000"), null);
                } else {
                    listener.onFindingFinished(IGGException.noneException(), result);
                }
            }
        });
    }

    /**
     * The number without spaces and punctuation, so that differently written copies match.
     */
    private static String normalize(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9+]", "");
    }
}
