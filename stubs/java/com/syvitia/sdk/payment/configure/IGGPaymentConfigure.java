// Stand-in for the IGG SDK's shared payment settings (the maker's SDK is not served here).
package com.syvitia.sdk.payment.configure;

public class IGGPaymentConfigure {

    private static final IGGPaymentConfigure s_instance = new IGGPaymentConfigure();

    private boolean m_getGooglePlayPrice;

    public static IGGPaymentConfigure sharedInstance() {
        return s_instance;
    }

    /**
     * Whether the next item loads come with their Google Play prices.
     */
    public void setGetGooglePlayPrice(boolean getGooglePlayPrice) {
        m_getGooglePlayPrice = getGooglePlayPrice;
    }

    public boolean isGetGooglePlayPrice() {
        return m_getGooglePlayPrice;
    }
}
