/*
 * Drives the app's payment flow through the Engine harness and checks what the app answers.
 * loginAndInitPayment sends SDK init, grants permission request 100, auto-logs in and sends the
 * payment init request, in that order. The tests then read the shop list the app sent as message
 * 20051, or call pay, which sends 10009 and reads the latest 10010 answer. The purchase limit and
 * the next-purchase-paid flag are set on IGGPayment directly, and tearDown resets the limit.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import static org.junit.Assert.assertEquals;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.engine.Engine;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Payment init and pay, through GooglePayHandler and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so a limit set in one test does not carry into
        // the next.
        IGGPayment.setPurchaseLimit(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
        Engine.stop();
    }

    /**
     * Returns the IGG id from the latest session message 10003 so a test can compare it with a
     * payment answer; if no session message arrived, last gives null and this throws.
     */
    private static String loginAndInitPayment() {
        Engine.start();
        Engine.send(20080, ClientMsgPb.MsgInitSdkReq.getDefaultInstance());
        Engine.settle();
        // permit throws unless the app's last permission request had code 100, so it must follow
        // the SDK init that asked for it.
        Engine.permit(100, true);
        Engine.send(10000, ClientMsgPb.MsgLocPlatformAutoLogin.getDefaultInstance());
        Engine.settle();
        Engine.send(20091, ClientMsgPb.MsgLocPaymentInitRequest.getDefaultInstance());
        Engine.settle();
        return Engine.last(10003, ClientMsgPb.MsgLocPlatformResponseSession.class).getMIggId();
    }

    private static ClientMsgPb.MsgLocPaymentResponse pay(int itemId) {
        // last picks the newest 10010, so each call returns its own answer even after earlier
        // payments in the same test.
        Engine.send(10009, ClientMsgPb.MsgLocPaymentRequest.newBuilder().setMItemId(itemId).build());
        Engine.settle();
        return Engine.last(10010, ClientMsgPb.MsgLocPaymentResponse.class);
    }

    @Test
    public void paymentInitSendsTheCatalogueWithGooglePlayOrUsdPrices() {
        loginAndInitPayment();

        ClientMsgPb.MsgShopList list = Engine.last(20051, ClientMsgPb.MsgShopList.class);
        assertEquals(ClientMsgPb.errorMailRes.sccu, list.getResult());
        List<ClientMsgPb.MsgShopData> items = list.getDataList();
        // Item 1 carries a local price with no currency sign ("5.49", EUR), while item 2 falls
        // back to a signed USD price ("$9.99").
        assertEquals(5, items.size());
        ClientMsgPb.MsgShopData pouch = items.get(1);
        assertEquals("10002", pouch.getId());
        assertEquals("Pouch of Gems", pouch.getName());
        assertEquals(550, pouch.getPoint());
        assertEquals("5.49", pouch.getPrice());
        assertEquals("EUR", pouch.getMoneyName());
        ClientMsgPb.MsgShopData chest = items.get(2);
        assertEquals("$9.99", chest.getPrice());
        assertEquals("USD", chest.getMoneyName());
        // Item 4 has scId 10004 while item 0 has 0.
        assertEquals(10004, items.get(4).getScId());
        assertEquals(0, items.get(0).getScId());
    }

    @Test
    public void payAnswersUnpaidUnknownOrPaidPurchases() {
        String iggId = loginAndInitPayment();

        // An id outside the catalogue gives STATE_NO_FOUND, and the answer still echoes 99999.
        ClientMsgPb.MsgLocPaymentResponse unknown = pay(99999);
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_NO_FOUND, unknown.getMPaymentState());
        assertEquals(99999, unknown.getMPicId());

        // Without setNextPurchasePaid, a known item ends as STATE_CANCEL.
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_CANCEL, pay(10001).getMPaymentState());

        // The flag is set again before each purchase that should succeed.
        IGGPayment.setNextPurchasePaid(true);
        ClientMsgPb.MsgLocPaymentResponse paid = pay(10003);
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_SUCCESS, paid.getMPaymentState());
        assertEquals(10003, paid.getMPicId());
        assertEquals(iggId, paid.getMIggId());

        IGGPayment.setNextPurchasePaid(true);
        ClientMsgPb.MsgLocPaymentResponse subscription = pay(10004);
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_SUCCESS, subscription.getMPaymentState());
        assertEquals(10004, subscription.getMPicId());
    }

    @Test
    public void payBeforeInitOrPastThePurchaseLimitIsRefused() {
        // A fresh start with no SDK init, login or payment init gives STATE_NO_INIT.
        Engine.start();
        ClientMsgPb.MsgLocPaymentResponse noInit = pay(10001);
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_NO_INIT, noInit.getMPaymentState());
        assertEquals(10001, noInit.getMPicId());
        Engine.stop();

        // This starts the engine again, which clears the messages received so far.
        loginAndInitPayment();
        // The limit is set after init, so only the limit refuses the payment here.
        IGGPayment.setPurchaseLimit(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser);
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_PALYMENT_LIMIT, pay(10001).getMPaymentState());
    }

    @Test
    public void withoutAPlayerTheListHasUsdPricesAndPayingIsRefused() {
        Engine.start();
        Engine.send(20080, ClientMsgPb.MsgInitSdkReq.getDefaultInstance());
        Engine.settle();
        Engine.permit(100, true);
        Engine.send(20091, ClientMsgPb.MsgLocPaymentInitRequest.getDefaultInstance());
        Engine.settle();

        // Without auto-login the same pouch is priced "$4.99" USD instead of "5.49" EUR. Payment
        // init alone, with no player, still leaves payment refused as STATE_NO_INIT.
        ClientMsgPb.MsgShopData pouch = Engine.last(20051, ClientMsgPb.MsgShopList.class).getData(1);
        assertEquals("$4.99", pouch.getPrice());
        assertEquals("USD", pouch.getMoneyName());
        assertEquals(ClientMsgPb.PAYMENT_STATE.STATE_NO_INIT, pay(10002).getMPaymentState());
    }
}
