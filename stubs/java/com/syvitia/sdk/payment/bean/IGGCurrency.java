// Stand-in for the IGG SDK's currency bean (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

public class IGGCurrency {

    public enum Currency {
        USD
    }
}
