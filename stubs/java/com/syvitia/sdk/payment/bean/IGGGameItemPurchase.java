// Stand-in for the IGG SDK's price part of a shop item (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

/**
 * The item's prices: its USD price, and its Google Play price (with the store's currency prefix)
 * when that was loaded.
 */
public class IGGGameItemPurchase {

    private final String m_usdPrice;
    private final String m_googlePlayPrice;
    private final String m_googlePlayCurrencyCode;
    private IGGCurrency.Currency m_currency = IGGCurrency.Currency.USD;

    public IGGGameItemPurchase(String usdPrice, String googlePlayPrice, String googlePlayCurrencyCode) {
        m_usdPrice = usdPrice;
        m_googlePlayPrice = googlePlayPrice;
        m_googlePlayCurrencyCode = googlePlayCurrencyCode;
    }

    /**
     * Null when Google Play prices were not loaded or the item has none.
     */
    public String getGooglePlayCurrencyPrice() {
        return m_googlePlayPrice;
    }

    public String getGooglePlayPriceCurrencyCode() {
        return m_googlePlayCurrencyCode;
    }

    public void setCurrency(IGGCurrency.Currency currency) {
        m_currency = currency;
    }

    /**
     * The price in the set currency; USD is the only one, shown like "$4.99".
     */
    public String getFormattedPrice() {
        return "$" + m_usdPrice;
    }

    public String getCurrencyDisplay() {
        return m_currency.name();
    }
}
