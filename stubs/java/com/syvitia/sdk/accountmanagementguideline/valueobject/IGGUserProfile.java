// Stand-in for the IGG SDK's user profile (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

import java.util.ArrayList;
import java.util.List;

public class IGGUserProfile {

    private final AccountStore.Account m_account;
    private final String m_loginType;

    /**
     * account is null for the empty profile.
     */
    public IGGUserProfile(AccountStore.Account account, String loginType) {
        m_account = account;
        m_loginType = loginType;
    }

    public String getIGGID() {
        return m_account == null ? "" : m_account.iggId;
    }

    /**
     * The name of the IGGLoginType the account logged in with.
     */
    public String getLoginType() {
        return m_loginType;
    }

    public IGGRealNameVerificationResult.State getRealNameVerificationState() {
        return IGGRealNameVerificationResult.State.values()[m_account == null ? 0 : m_account.realNameState];
    }

    public List<IGGUserBindingProfile> getBindingProfiles() {
        List<IGGUserBindingProfile> profiles = new ArrayList<>();
        if (m_account != null) {
            for (AccountStore.Binding binding : m_account.bindings) {
                profiles.add(new IGGUserBindingProfile(binding.type, binding.key, binding.displayName));
            }
        }
        return profiles;
    }
}
