/*
 * Connects the native game side to the payment SDK. Message 20091 starts a new payment setup, and
 * message 10009 asks to buy one item by id. Setup is asynchronous: when preparation finishes, the
 * item list is loaded, stored in items and posted through handler. sendIGGGameItemListToCpp then
 * packs it into a shop list and sends it back as message 20051. Purchase outcomes arrive through
 * SDK listener callbacks and become PAYMENT_STATE values for MsgToCppHandler. initialize must run
 * before either message is handled, because it creates handler and registers both routes.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.ProtocolMsg;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePayHandler extends HandlerBase {

	private static String TAG = "GooglePayHandler";

	/**
	 * There is one eager instance, and the MsgMgr registrations point at it, so all payment state
	 * is shared through this object.
	 */
	private static GooglePayHandler m_instance = new GooglePayHandler();

	private IGGPayment payment = null;

	/**
	 * This is true only after preparation succeeded. While it is false, startPay answers
	 * STATE_NO_INIT and onActivityResult drops results.
	 */
	private boolean isPaymentInitFinished = false;

	/**
	 * Holds the last successfully loaded item list, which findItemById searches. A failed load
	 * sets it to null, and cache-only loads leave it unchanged.
	 */
	private List<IGGGameItem> items;

	/**
	 * Created in initialize. The SDK item-load callbacks post to it, so the shop list is sent on
	 * the thread whose Looper it was bound to.
	 */
	private Handler handler;

	private GooglePayHandler() {
	}

	public static GooglePayHandler getInstance() {
		return m_instance;
	}

	@Override
	public boolean initialize(Activity mainActivity) {
		super.initialize(mainActivity);
		// Handler methods are named by string, so renaming processPayment or processPaymentInit
		// breaks these routes without a compile error.
		MsgMgr.getInstance().registerMessage(10009, this, "processPayment");
		MsgMgr.getInstance().registerMessage(20091, this, "processPaymentInit");

		// The no-argument Handler binds to the Looper of the thread running initialize. A what of
		// 1 carries a list, or null for failure. Any other what, including 0, reports an error
		// with no items.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					case 0: {
						sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
						return;
					}
					case 1: {
						if (msg.obj == null) {
							sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
						} else {
							sendIGGGameItemListToCpp((List<IGGGameItem>) msg.obj, ClientMsgPb.errorMailRes.sccu);
						}
						return;

					}
					default: {
						sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
						return;
					}
				}
			}
		};
		return true;
	}

	/**
	 * Only acts when a payment exists, so a second call does nothing. Clearing the flag makes
	 * later purchase requests answer STATE_NO_INIT until preparation succeeds again.
	 */
	public void onDestory() {
		if (payment != null) {
			payment.destroy();
			payment = null;
			isPaymentInitFinished = false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only while a prepared payment exists. SDK exceptions are printed
		// and kept from reaching the activity.
		if (payment != null && data != null && isPaymentInitFinished) {
			try {
				payment.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call discards any previous payment and builds a new one for the current session's IGG
	 * id, so IGGSession.currentSession must already be set. It returns true even when initialize
	 * throws; that failure is reported as an error shop list instead.
	 */
	public boolean initPayment() {
		if (payment != null) {
			onDestory();
		}
		payment = new IGGPayment(m_mainActivity, IGGSDK.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), true);
		try {
			// Each listener callback only logs and then delegates to the matching private method
			// of this instance.
			payment.initialize(new IGGPayment.IGGPurchaseListener() {

				@Override
				public void onIGGPurchasePreparingFinished(IGGException error) {
					Log.d(TAG, "processPaymentInit finish");
					GooglePayHandler.this.onIGGPurchasePreparingFinished(error);
				}

				@Override
				public void onIGGPurchaseStartingFinished(IGGException error) {
					Log.d(TAG, "processPaymentInit onIGGPurchaseStartingFinished");
					GooglePayHandler.this.onIGGPurchaseStartingFinished(error);
				}

				@Override
				public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {
					Log.d(TAG, "processPaymentInit onIGGSubscriptionShouldMakeRecurringPaymentsInstead");
					GooglePayHandler.this.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(item);
				}

				@Override
				public void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase clientPurchase,
						IGGPaymentGatewayResult gatewayResult) {
					Log.d(TAG, "processPaymentInit onIGGPurchaseFinished");
					GooglePayHandler.this.onIGGPurchaseFinished(gatewayResult);

				}

				@Override
				public void onIGGPurchaseFailed(IGGException error, IGGPayment.IGGPurchaseFailureType failureType,
						IGGPaymentClientPurchase clientPurchase) {
					Log.d(TAG, "processPaymentInit onIGGPurchaseFailed");

					GooglePayHandler.this.onIGGPurchaseFailed(failureType);
				}
			});

		} catch (RuntimeException error) {
			error.printStackTrace();
			isPaymentInitFinished = false;
			Log.d(TAG, "processPaymentInit init exo");
			sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
		}
		return true;
	}

	/**
	 * Maps the SDK failure type: gateway gives STATE_FAILED_GATEWAY and cancellation gives
	 * STATE_CANCEL. IAB purchase failures and any other type give STATE_FAILED. The id is always
	 * empty and the item is always -1.
	 */
	private void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType failureType) {
		if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED_GATEWAY, "", -1);
		} else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", -1);
		} else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_CANCEL, "", -1);
		} else {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", -1);
		}
	}

	/**
	 * Reports success for REQUEST_ACK, DELIVERED and PROCESSING; any other state, or null data,
	 * sends nothing. The IGG id is passed on only for REQUEST_ACK or DELIVERED results whose id
	 * matches the current session; otherwise "" is sent. The item id is 0 when the result has no
	 * item.
	 */
	private void onIGGPurchaseFinished(IGGPaymentGatewayResult data) {
		if (data != null) {
			switch (data.deliveryState()) {
				case REQUEST_ACK:
				case DELIVERED:
					if (data.getIGGID() != null && data.getIGGID().equals(IGGSession.currentSession.getIGGId())) {
						int itemId = 0;
						if (data.getItem() != null) {
							itemId = data.getItem().getId().intValue();
						}
						MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_SUCCESS, data.getIGGID(), itemId);
					} else {
						int itemId = 0;
						if (data.getItem() != null) {
							itemId = data.getItem().getId().intValue();
						}
						MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_SUCCESS, "", itemId);
					}
					break;
				case PROCESSING:
					int itemId = 0;
					if (data.getItem() != null) {
						itemId = data.getItem().getId().intValue();
					}
					MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_SUCCESS, "", itemId);
					break;
			}
		}
	}

	/**
	 * Shows a toast, then reports STATE_SUB_FAILED with the item's id, or 0 when no item is given.
	 */
	private void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggItem) {
		showToast("Use inapp instead of subscription!");

		int itemId = 0;
		if (iggItem != null) {
			itemId = iggItem.getId().intValue();
		}
		MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_SUB_FAILED, "", itemId);
	}

	/**
	 * A toast is shown only when an error occurred, chosen by its code. STATE_FAILED with item -1
	 * is sent in every case, including when no error occurred.
	 */
	private void onIGGPurchaseStartingFinished(IGGException error) {
		if (error.isOccurred()) {
			String errorCode = error.getCode();
			if ("120305".equals(errorCode)) {
				showToast("error:PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_IGGID");
			} else if ("120303".equals(errorCode)) {
				showToast("error:PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE");
			} else if ("120304".equals(errorCode)) {
				showToast("error:PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE");
			} else {
				showToast("unknow error:"+errorCode);
			}
		}
		MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", -1);
		return;
	}

	/**
	 * Items are loaded either way. On error they load without Google Play prices and the flag
	 * stays false, so the shop list can still be shown but purchases answer STATE_NO_INIT.
	 */
	private void onIGGPurchasePreparingFinished(IGGException error) {
		if (error.isOccurred()) {
			isPaymentInitFinished = false;
			loadItems(false);
			Log.d(TAG, "onIGGPurchasePreparingFinished error: " + error.getCode());
		} else {
			isPaymentInitFinished = true;
			loadItems(true);
		}
	}

	/**
	 * The global price option is set before the request. It decides whether the loaded items carry
	 * the Google Play prices that sendIGGGameItemListToCpp prefers.
	 */
	private void loadItems(boolean getGooglePlayPrice) {
		IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(getGooglePlayPrice);
		payment.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> iggGameItems) {
				// Both branches post what 1. On failure the null obj makes the handler send an
				// error shop list.
				if (error.isNone()) {
					Log.d(TAG, "get product successfully");
					items = iggGameItems;
					Message msg = new Message();
					msg.what = 1;
					msg.obj = iggGameItems;
					handler.sendMessage(msg);
				} else {
					items = null;
					Message msg = new Message();
					msg.what = 1;
					msg.obj = null;
					handler.sendMessage(msg);

					Log.e(TAG, "login Failed. Initialization get product failed, please try again later");
				}
			}

			@Override
			public void onLoadCachePaymentItemsFinished(List<IGGGameItem> iggGameItems) {
				Log.d(TAG, "Cache Payment Items");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = iggGameItems;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds one MsgShopData per item. A null list still sends a shop list holding only the result
	 * code, which is how every error path reports.
	 */
	private void sendIGGGameItemListToCpp(List<IGGGameItem> iggItems, ClientMsgPb.errorMailRes ret) {
		ClientMsgPb.MsgShopList.Builder builder = ClientMsgPb.MsgShopList.newBuilder();
		builder.setResult(ret);

		if (iggItems != null) {
			for (int i = 0; i < iggItems.size(); i++) {
				IGGGameItem iggItem = iggItems.get(i);
				ClientMsgPb.MsgShopData.Builder dataBuilder = ClientMsgPb.MsgShopData.newBuilder();
				dataBuilder.setId(iggItem.getId().toString());
				dataBuilder.setName(iggItem.getTitle());
				dataBuilder.setPoint(iggItem.getPoint());
				dataBuilder.setType(iggItem.getType());
				dataBuilder.setFlag(iggItem.getFlag());
				dataBuilder.setFreePoint(iggItem.getFreePoint());
				dataBuilder.setCategory(iggItem.getCategory());

				// Items without an associated subscription get 0.
				if (iggItem.getAssociatedSubscriptionItemId() != null) {
					dataBuilder.setScId(iggItem.getAssociatedSubscriptionItemId());
				} else {
					dataBuilder.setScId(0);
				}

				String price = null;
				String currencyCode = null;
				String currencyDisplay = "";
				String formattedPrice = "";
				try {
					price = iggItem.getPurchase().getGooglePlayCurrencyPrice();
					// Strip any currency prefix so the price starts at its first digit
					if (price != null) {
						// Example: "US$4.99" finds "4" at index 3 and becomes "4.99". A price with
						// no digits is kept unchanged.
						Pattern p = Pattern.compile("[0-9]");
						Matcher m = p.matcher(price);
						if (m.find()) {

							int index = price.indexOf(m.group());
							if (index >= 0 && index < price.length()) {
								price = price.substring(index);
							}
						}
					}

					currencyCode = iggItem.getPurchase().getGooglePlayPriceCurrencyCode();
					// Switches the purchase to USD before reading the formatted price and currency
					// display. These two values are used only as the fallback below.
					iggItem.getPurchase().setCurrency(IGGCurrency.Currency.USD);
					formattedPrice = iggItem.getPurchase().getFormattedPrice();
					currencyDisplay = iggItem.getPurchase().getCurrencyDisplay();
				} catch (Exception e) {
					e.printStackTrace();
					currencyDisplay = "";
					formattedPrice = "";
				}
				// Uses the store price and currency code when both exist. If either is missing,
				// falls back to the USD formatted price and display name.
				if (price != null && currencyCode != null) {
					dataBuilder.setPrice(price);
					dataBuilder.setMoneyName(currencyCode);
				} else {
					dataBuilder.setPrice(formattedPrice);
					dataBuilder.setMoneyName(currencyDisplay);
				}

				builder.addData(dataBuilder);
			}
		}

		ClientMsgPb.MsgShopList msg = builder.build();

		ProtocolMsg protocolMsg = new ProtocolMsg(20051, msg);
		MsgMgr.getInstance().sendMessage(protocolMsg);
	}

	/**
	 * Linear search by integer id. Returns the first match, or null when there is no list or no
	 * match.
	 */
	private IGGGameItem findItemById(int id) {
		int index = -1;

		if (items == null)
			return null;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId().intValue() == id) {
				index = i;
				break;
			}
		}
		return (index == -1) ? null : items.get(index);
	}

	/**
	 * Checks run in order: not prepared gives STATE_NO_INIT, an unknown id gives STATE_NO_FOUND,
	 * and any of the three limitations gives STATE_PALYMENT_LIMIT. Only with no limitation does a
	 * purchase start, and its outcome arrives later through the listener. An unrecognised limit
	 * value reports STATE_FAILED.
	 */
	private void startPay(int id) {
		if (!isPaymentInitFinished) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_NO_INIT, "", id);
			return;
		}
		IGGGameItem item = findItemById(id);
		if (item == null) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_NO_FOUND, "", id);
			return;
		} else {
			if (payment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue()) {
				MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_PALYMENT_LIMIT, "", id);
				return;

			} else if (payment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue()) {
				MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_PALYMENT_LIMIT, "", id);
				return;

			} else if (payment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue()) {
				MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_PALYMENT_LIMIT, "", id);
				return;

			} else if (payment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue()) {
				// Type 2 items are subscriptions
				if (item.getType() == 2) {
					payment.subscribeTo(String.valueOf(item.getId()));
				} else {
					payment.pay(String.valueOf(item.getId()));
				}
				return;
			}
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", id);
		}
	}

	/**
	 * If parsing fails, it reports STATE_FAILED with item -1 and attempts no purchase.
	 */
	public void processPayment(int messageID, RawDataInputStream data) {
		ClientMsgPb.MsgLocPaymentRequest request = null;
		int productid = -1;
		try {
			request = ClientMsgPb.MsgLocPaymentRequest.parseFrom(data.getData());
			if (request == null) {
				MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", -1);
				return;
			}
			productid = request.getMItemId();

		} catch (IOException e) {
			MsgToCppHandler.getInstance().sendPlaymentResult(ClientMsgPb.PAYMENT_STATE.STATE_FAILED, "", -1);
			e.printStackTrace();
			return;
		}
		startPay(productid);
	}

	/**
	 * The parsed request's fields are not read; only a successful parse gates initPayment. A parse
	 * failure sends an error shop list.
	 */
	public void processPaymentInit(int messageID, RawDataInputStream data) {
		ClientMsgPb.MsgLocPaymentInitRequest request = null;
		try {
			request = ClientMsgPb.MsgLocPaymentInitRequest.parseFrom(data.getData());
			if (request == null) {
				sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
				return;
			}
		} catch (IOException e) {
			sendIGGGameItemListToCpp(null, ClientMsgPb.errorMailRes.error);
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "processPaymentInit init");
		initPayment();
	}

}
