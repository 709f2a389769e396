// Stand-in for the IGG SDK's third-party credentials (the maker's SDK is not served here).
package com.syvitia.sdk.account.bean;

public class IGGThirdPartyAuthorizationProfile {

    private String m_platform = "";
    private String m_token = "";

    public String getPlatform() {
        return m_platform;
    }

    public void setPlatform(String platform) {
        m_platform = platform;
    }

    public String getToken() {
        return m_token;
    }

    public void setToken(String token) {
        m_token = token;
    }
}
