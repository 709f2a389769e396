// Stand-in for the IGG SDK's client-side purchase record (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

/**
 * The purchase as the store saw it; the project only passes it along.
 */
public class IGGPaymentClientPurchase {
}
