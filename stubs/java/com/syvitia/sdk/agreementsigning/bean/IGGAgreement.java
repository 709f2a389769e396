// Stand-in for the IGG SDK's agreement (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning.bean;

/**
 * One agreement: its type (1 terms of service, 2 privacy policy, 3 other), page and name.
 */
public class IGGAgreement {

    private final int m_type;
    private final String m_url;
    private final String m_localizedName;

    public IGGAgreement(int type, String url, String localizedName) {
        m_type = type;
        m_url = url;
        m_localizedName = localizedName;
    }

    public int getType() {
        return m_type;
    }

    public String getUrl() {
        return m_url;
    }

    public String getLocalizedName() {
        return m_localizedName;
    }
}
