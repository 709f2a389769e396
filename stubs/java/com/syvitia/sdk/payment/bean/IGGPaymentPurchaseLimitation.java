// Stand-in for the IGG SDK's purchase limitations (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationDevice(1),
    IGGPaymentPurchaseLimitationUser(2),
    IGGPaymentPurchaseLimitationBoth(3);

    private final int m_value;

    IGGPaymentPurchaseLimitation(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }
}
