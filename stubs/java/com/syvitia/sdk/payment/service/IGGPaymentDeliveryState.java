// Stand-in for the IGG SDK's delivery states of a purchase (the maker's SDK is not served here).
package com.syvitia.sdk.payment.service;

public enum IGGPaymentDeliveryState {
    REQUEST_ACK,
    DELIVERED,
    PROCESSING,
    FAILED
}
