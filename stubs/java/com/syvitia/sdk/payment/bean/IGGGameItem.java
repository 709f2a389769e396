// Stand-in for the IGG SDK's shop item bean (the maker's SDK is not served here).
package com.syvitia.sdk.payment.bean;

public class IGGGameItem {

    private final Integer m_id;
    private final String m_title;
    private final int m_point;
    private final int m_type;
    private final int m_flag;
    private final int m_freePoint;
    private final int m_category;
    private final Integer m_associatedSubscriptionItemId;
    private final IGGGameItemPurchase m_purchase;

    public IGGGameItem(Integer id, String title, int point, int type, int flag, int freePoint, int category,
            Integer associatedSubscriptionItemId, IGGGameItemPurchase purchase) {
        m_id = id;
        m_title = title;
        m_point = point;
        m_type = type;
        m_flag = flag;
        m_freePoint = freePoint;
        m_category = category;
        m_associatedSubscriptionItemId = associatedSubscriptionItemId;
        m_purchase = purchase;
    }

    public Integer getId() {
        return m_id;
    }

    public String getTitle() {
        return m_title;
    }

    public int getPoint() {
        return m_point;
    }

    /**
     * 2 is a subscription.
     */
    public int getType() {
        return m_type;
    }

    public int getFlag() {
        return m_flag;
    }

    public int getFreePoint() {
        return m_freePoint;
    }

    public int getCategory() {
        return m_category;
    }

    /**
     * The id of the subscription item this item goes with, or null.
     */
    public Integer getAssociatedSubscriptionItemId() {
        return m_associatedSubscriptionItemId;
    }

    public IGGGameItemPurchase getPurchase() {
        return m_purchase;
    }
}
