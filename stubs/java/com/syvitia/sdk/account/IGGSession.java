// Stand-in for the IGG SDK's session (the maker's SDK is not served here). currentSession is never
// null: before a login it is an invalid session of type NONE.
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGSession {

    public interface CheckBoundResultListener {
        void onComplete(IGGException error, List<String> list);
    }

    public static IGGSession currentSession = noneSession();

    private final String m_iggId;
    private final IGGLoginType m_loginType;
    private final String m_accesskey;
    private final String m_thirdPlatformAccessKey;
    private final String m_thirdPlatformId;
    private final long m_timeToVerify;
    private final Map<String, Object> m_extra = new HashMap<>();
    private boolean m_valid;

    private IGGSession(String iggId, IGGLoginType loginType, String accesskey, String thirdPlatformAccessKey, String thirdPlatformId, boolean valid) {
        m_iggId = iggId;
        m_loginType = loginType;
        m_accesskey = accesskey;
        m_thirdPlatformAccessKey = thirdPlatformAccessKey;
        m_thirdPlatformId = thirdPlatformId;
        m_timeToVerify = valid ? System.currentTimeMillis() / 1000 + 24 * 3600 : 0;
        m_valid = valid;
    }

    public static IGGSession noneSession() {
        return new IGGSession("", IGGLoginType.NONE, "", "", "", false);
    }

    /**
     * A valid session of the account. A third-party session carries the key it logged in with.
     */
    public static IGGSession create(AccountStore.Account account, IGGLoginType loginType, String accesskey, String key, String displayName) {
        boolean thirdParty = loginType == IGGLoginType.FACEBOOK || loginType == IGGLoginType.GOOGLE_PLAY;
        IGGSession session = new IGGSession(account.iggId, loginType, accesskey, thirdParty ? key : "", thirdParty ? displayName : "", true);
        if (!account.email().isEmpty()) {
            session.m_extra.put("email", account.email());
        }
        return session;
    }

    /**
     * Ends the current session: the next start logs in as guest.
     */
    public static void invalidateCurrentSession() {
        currentSession.m_valid = false;
        AccountStore.get().forgetLastSession();
        currentSession = noneSession();
    }

    void expire() {
        m_valid = false;
    }

    public String getIGGId() {
        return m_iggId;
    }

    public IGGLoginType getLoginType() {
        return m_loginType;
    }

    public String getAccesskey() {
        return m_accesskey;
    }

    public String getThirdPlatformAccessKey() {
        return m_thirdPlatformAccessKey;
    }

    public String getThirdPlatformId() {
        return m_thirdPlatformId;
    }

    /**
     * Whether the account has a binding other than its guest one.
     */
    public boolean isHasBind() {
        AccountStore.Account account = AccountStore.get().find(m_iggId);
        if (account == null) {
            return false;
        }
        for (AccountStore.Binding binding : account.bindings) {
            if (!binding.type.equals(IGGLoginType.GUEST.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        return m_valid;
    }

    public long getTimeToVerify() {
        return m_timeToVerify;
    }

    public Map<String, Object> getExtra() {
        return m_extra;
    }

    /**
     * The keys of this account's bindings on the platform (its type name).
     */
    public void requestBindingProfile(String platform, final CheckBoundResultListener listener) {
        final AccountStore.Account account = m_valid ? AccountStore.get().find(m_iggId) : null;
        final List<String> keys = new ArrayList<>();
        if (account != null) {
            for (AccountStore.Binding binding : account.bindings) {
                if (binding.type.equals(platform)) {
                    keys.add(binding.key);
                }
            }
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onComplete(AccountStore.error(AccountStore.NO_SESSION), null);
                } else {
                    listener.onComplete(IGGException.noneException(), keys);
                }
            }
        });
    }
}
