// Stand-in for the IGG SDK's app config (the maker's SDK is not served here).
package com.syvitia.sdk.bean;

/**
 * A loaded app config: its raw text and the time it was served, in seconds.
 */
public class IGGAppConfig {

    private final String m_rawString;
    private final long m_serverTimestamp;

    public IGGAppConfig(String rawString, long serverTimestamp) {
        m_rawString = rawString;
        m_serverTimestamp = serverTimestamp;
    }

    public String getRawString() {
        return m_rawString;
    }

    public long getServerTimestamp() {
        return m_serverTimestamp;
    }
}
