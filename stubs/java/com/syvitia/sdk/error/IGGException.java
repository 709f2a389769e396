// Stand-in for the IGG SDK's error type (the maker's SDK is not served here).
package com.syvitia.sdk.error;

/**
 * An SDK outcome: none, or an error with its SDK code and the server's underlying code.
 */
public class IGGException {

    private final String m_code;
    private final IGGException m_underlying;

    private IGGException(String code, IGGException underlying) {
        m_code = code;
        m_underlying = underlying;
    }

    public static IGGException noneException() {
        return new IGGException("", null);
    }

    /**
     * An error with the SDK code, caused by the server's underlying code.
     */
    public static IGGException exception(String code, String underlyingCode) {
        return new IGGException(code, new IGGException(underlyingCode, null));
    }

    public boolean isOccurred() {
        return !m_code.isEmpty();
    }

    public boolean isNone() {
        return !isOccurred();
    }

    public String getCode() {
        return m_code;
    }

    public String getReadableUniqueCode() {
        return isOccurred() ? m_code + "-" + getUnderlyingException().getCode() : "";
    }

    public IGGException getUnderlyingException() {
        return m_underlying != null ? m_underlying : noneException();
    }
}
