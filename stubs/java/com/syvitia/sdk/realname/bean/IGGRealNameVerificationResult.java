// Stand-in for the IGG SDK's real-name verification result (the maker's SDK is not served here).
package com.syvitia.sdk.realname.bean;

public class IGGRealNameVerificationResult {

    /**
     * The game receives the ordinal, so the order matters.
     */
    public enum State {
        UNKNOWN,
        UNAUTHORIZED,
        AUTHORIZING,
        AUTHORIZED
    }

    private final State m_state;
    private final boolean m_minor;

    public IGGRealNameVerificationResult(State state, boolean minor) {
        m_state = state;
        m_minor = minor;
    }

    public State getState() {
        return m_state;
    }

    public boolean isMinor() {
        return m_minor;
    }
}
