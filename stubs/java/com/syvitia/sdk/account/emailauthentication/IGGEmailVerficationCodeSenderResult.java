// Stand-in for the IGG SDK's verification code sender result (the maker's SDK is not served here).
package com.syvitia.sdk.account.emailauthentication;

public class IGGEmailVerficationCodeSenderResult {

    private final int m_countdown;

    public IGGEmailVerficationCodeSenderResult(int countdown) {
        m_countdown = countdown;
    }

    /**
     * Seconds before another code can be sent.
     */
    public int getCountdown() {
        return m_countdown;
    }
}
