// Stand-in for the IGG SDK's payment entry point (the maker's SDK is not served here).
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGameItemPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment for one player. The shop is the catalogue shipped beside this class; no store is
 * reached, so a purchase ends unpaid (canceled) unless a test marks the next one paid.
 */
public class IGGPayment {

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException error);

        void onIGGPurchaseStartingFinished(IGGException error);

        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);

        void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase clientPurchase,
                IGGPaymentGatewayResult gatewayResult);

        void onIGGPurchaseFailed(IGGException error, IGGPurchaseFailureType failureType,
                IGGPaymentClientPurchase clientPurchase);
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> items);

        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    public enum IGGPurchaseFailureType {
        IGG_GATEWAY,
        IAB_PURCHASE,
        IAB_CANCELED
    }

    private static final String CATALOGUE = "/com/syvitia/sdk/payment/payment_items.json";

    private static IGGPaymentPurchaseLimitation s_purchaseLimit =
            IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
    private static boolean s_nextPurchasePaid;

    private final String m_iggId;
    private IGGPurchaseListener m_listener;
    private boolean m_destroyed;

    public IGGPayment(Activity activity, String gameId, String iggId, boolean option) {
        m_iggId = iggId;
    }

    /**
     * Test hook: the limit that getPurchaseLimit answers from now on.
     */
    public static void setPurchaseLimit(IGGPaymentPurchaseLimitation limit) {
        s_purchaseLimit = limit;
    }

    /**
     * Test hook: the next pay or subscribeTo is paid; the mark is used up by that call.
     */
    public static void setNextPurchasePaid(boolean paid) {
        s_nextPurchasePaid = paid;
    }

    /**
     * Preparing fails when there is no logged-in player (no IGG id).
     */
    public void initialize(IGGPurchaseListener listener) {
        m_listener = listener;
        final IGGException error = m_iggId == null || m_iggId.isEmpty()
                ? IGGException.exception("120301", "")
                : IGGException.noneException();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!m_destroyed) {
                    m_listener.onIGGPurchasePreparingFinished(error);
                }
            }
        });
    }

    public void destroy() {
        m_destroyed = true;
    }

    /**
     * No billing activity is started here, so there is never a result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Loads the catalogue; Google Play prices come with it only when the shared setting asks.
     */
    public void loadItems(String platform, final IGGPaymentItemsListener listener) {
        List<IGGGameItem> items;
        IGGException error;
        try {
            items = readCatalogue(IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice());
            error = IGGException.noneException();
        } catch (IOException e) {
            items = null;
            error = IGGException.exception("120201", "");
        } catch (JSONException e) {
            items = null;
            error = IGGException.exception("120202", "");
        }
        final List<IGGGameItem> result = items;
        final IGGException outcome = error;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!m_destroyed) {
                    listener.onPaymentItemsLoadFinished(outcome, result);
                }
            }
        });
    }

    public int getPurchaseLimit() {
        return s_purchaseLimit.getValue();
    }

    public void pay(String itemId) {
        purchase(itemId);
    }

    public void subscribeTo(String itemId) {
        purchase(itemId);
    }

    private void purchase(String itemId) {
        final boolean paid = s_nextPurchasePaid;
        s_nextPurchasePaid = false;
        IGGGameItem item = null;
        try {
            for (IGGGameItem candidate : readCatalogue(false)) {
                if (candidate.getId().toString().equals(itemId)) {
                    item = candidate;
                }
            }
        } catch (IOException e) {
            item = null;
        } catch (JSONException e) {
            item = null;
        }
        final IGGGameItem bought = item;
        final IGGPaymentClientPurchase clientPurchase = new IGGPaymentClientPurchase();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (m_destroyed) {
                    return;
                }
                if (bought == null) {
                    m_listener.onIGGPurchaseFailed(IGGException.exception("120306", ""),
                            IGGPurchaseFailureType.IAB_PURCHASE, clientPurchase);
                } else if (paid) {
                    m_listener.onIGGPurchaseFinished(IGGException.noneException(), clientPurchase,
                            new IGGPaymentGatewayResult(IGGPaymentDeliveryState.DELIVERED, m_iggId, bought));
                } else {
                    m_listener.onIGGPurchaseFailed(IGGException.exception("120307", ""),
                            IGGPurchaseFailureType.IAB_CANCELED, clientPurchase);
                }
            }
        });
    }

    private static List<IGGGameItem> readCatalogue(boolean withGooglePlayPrices) throws IOException, JSONException {
        String catalogue;
        try (InputStream in = IGGPayment.class.getResourceAsStream(CATALOGUE)) {
            catalogue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray array = new JSONObject(catalogue).getJSONArray("items");
        List<IGGGameItem> items = new ArrayList<IGGGameItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String googlePlayPrice = withGooglePlayPrices ? o.optString("googlePlayPrice", null) : null;
            String googlePlayCode = withGooglePlayPrices ? o.optString("googlePlayCurrencyCode", null) : null;
            Integer associated = o.has("associatedSubscriptionItemId")
                    ? Integer.valueOf(o.getInt("associatedSubscriptionItemId")) : null;
            items.add(new IGGGameItem(Integer.valueOf(o.getInt("id")), o.getString("title"), o.getInt("point"),
                    o.getInt("type"), o.getInt("flag"), o.getInt("freePoint"), o.getInt("category"), associated,
                    new IGGGameItemPurchase(o.getString("usdPrice"), googlePlayPrice, googlePlayCode)));
        }
        return items;
    }
}
