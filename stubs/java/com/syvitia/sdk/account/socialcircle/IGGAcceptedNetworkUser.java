// Stand-in for the IGG SDK's accepted network user (the maker's SDK is not served here).
package com.syvitia.sdk.account.socialcircle;

/**
 * A person of the player's network: here, a contact of the phone.
 */
public class IGGAcceptedNetworkUser {

    private final String m_name;
    private final String m_phone;

    private IGGAcceptedNetworkUser(String name, String phone) {
        m_name = name;
        m_phone = phone;
    }

    public static IGGAcceptedNetworkUser mobileContactUser(String name, String phone) {
        return new IGGAcceptedNetworkUser(name, phone);
    }

    String phone() {
        return m_phone;
    }
}
