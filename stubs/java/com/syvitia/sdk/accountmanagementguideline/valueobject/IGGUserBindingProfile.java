// Stand-in for the IGG SDK's binding profile (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline.valueobject;

public class IGGUserBindingProfile {

    private final String m_type;
    private final String m_key;
    private final String m_displayName;

    public IGGUserBindingProfile(String type, String key, String displayName) {
        m_type = type;
        m_key = key;
        m_displayName = displayName;
    }

    /**
     * The type name of the binding's IGGLoginType.
     */
    public String getType() {
        return m_type;
    }

    public String getKey() {
        return m_key;
    }

    public String getDisplayName() {
        return m_displayName;
    }
}
