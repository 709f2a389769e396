// Stand-in for the IGG SDK's social circle suggestion (the maker's SDK is not served here).
package com.syvitia.sdk.account.socialcircle;

public class IGGSocialCircleSuggestion {

    private final String m_iggId;

    IGGSocialCircleSuggestion(String iggId) {
        m_iggId = iggId;
    }

    public String getIggId() {
        return m_iggId;
    }
}
