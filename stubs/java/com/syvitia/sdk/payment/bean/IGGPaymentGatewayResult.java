// Stand-in for the IGG SDK's payment gateway result (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public class IGGPaymentGatewayResult {

    private final IGGPaymentDeliveryState m_deliveryState;
    private final String m_iggId;
    private final IGGGameItem m_item;

    public IGGPaymentGatewayResult(IGGPaymentDeliveryState deliveryState, String iggId, IGGGameItem item) {
        m_deliveryState = deliveryState;
        m_iggId = iggId;
        m_item = item;
    }

    public IGGPaymentDeliveryState deliveryState() {
        return m_deliveryState;
    }

    public String getIGGID() {
        return m_iggId;
    }

    public IGGGameItem getItem() {
        return m_item;
    }
}
