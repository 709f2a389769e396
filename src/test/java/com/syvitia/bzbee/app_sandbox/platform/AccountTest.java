/*
 * Drives the sandbox app's account message handlers end to end under Robolectric: each test starts
 * the app with Engine.start, sends request messages by numeric id, calls Engine.settle, then reads
 * the replies Engine recorded by id (last, all, ids) and inspects dialogs and started activities
 * through Robolectric shadows. The helpers build on each other: send underlies login, bind and the
 * queries; answer returns a result to the Google picker or Facebook screen; pick adds the wait for
 * the dialog; confirm clicks the positive button and waits for a new session reply. A test must
 * start Engine, directly or through initSdk, before any other step. tearDown clears the two system
 * properties the tests set and stops Engine.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import static com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.BoundState.*;
import static com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.*;
import static com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.PlatFormType.*;
import static com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.REAL_NAME_STATE.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;
import com.google.protobuf.MessageLite;
import com.syvitia.android.craftlegend.R;
import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.*;
import com.syvitia.engine.Engine;
import com.syvitia.engine.ShadowGameEntry;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The account handlers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Message of the dialog that offers to create an account for credentials with none yet; the
     * guest, Google and Facebook tests compare awaitDialog's result with it.
     */
    private static final String CREATE = "No game account is linked yet. Create a new one?";
    /** 20080, 10013 and 20073 carry no body. */
    private static final MessageLite EMPTY = MsgInitSdkReq.getDefaultInstance();

    /**
     * Assigned from Engine.start, either by initSdk or by the test itself; nextForResult,
     * startedForResult and the shadow checks read it, so they only work in a test that stored it.
     */
    private SandboxActivity activity;

    @After
    public void tearDown() {
        // System properties outlive a single test in the same JVM, so the game id and mainland
        // flag set by the config and real-name tests are cleared before Engine stops.
        System.clearProperty("engine.gameId");
        System.clearProperty("engine.chinaMainland");
        Engine.stop();
    }

    // ---- the game's and the player's steps ----

    private void initSdk() {
        activity = Engine.start();
        send(20080, EMPTY);
        // Init does not answer until permission request 100 is granted (the first test shows no
        // 20057 before this call), so granting it here finishes init before any later step.
        Engine.permit(100, true);
    }

    /**
     * One settle follows each message so its reply is recorded before the caller reads
     * Engine.last; flows that pass through worker threads need settleUntil on top of this.
     */
    private static void send(int id, MessageLite message) {
        Engine.send(id, message);
        Engine.settle();
    }

    /**
     * Request 10001 carries the platform and the switch flag; with the flag set, a 10006 switch
     * message follows the session reply (see the email and third-party tests).
     */
    private static void login(PlatFormType platform, boolean switchAccount) {
        send(10001, MsgLocPlatformRequestLogin.newBuilder().setEPlatform(platform).setMSwitchAccount(switchAccount).build());
    }

    private static void autoLogin() {
        send(10000, MsgLocPlatformAutoLogin.getDefaultInstance());
    }

    private static void bind(PlatFormType platform) {
        send(10002, MsgLocPlatformRequestBind.newBuilder().setEPlatform(platform).build());
    }

    /**
     * Latest recorded 10003 session reply, or null while none has been sent, as the first test
     * asserts before init finishes.
     */
    private static MsgLocPlatformResponseSession lastSession() {
        return Engine.last(10003, MsgLocPlatformResponseSession.class);
    }

    private static MsgLocPlatformReponseBind lastBind() {
        return Engine.last(10005, MsgLocPlatformReponseBind.class);
    }

    /**
     * Frequency of the id in the ordered list of outgoing ids; tests take a count before an action
     * and wait until it grows, because a reply may arrive after more than one settle.
     */
    private static int count(int id) {
        return Collections.frequency(Engine.ids(), id);
    }

    /** Lets the app run (its worker threads too) until the condition holds. */
    private static void settleUntil(BooleanSupplier done) {
        // Checks the condition before each settle, so a condition already true costs nothing;
        // after 50 settles it stops and fails with the message instead of hanging.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Engine.settle();
        }
        assertTrue("the app never got there", done.getAsBoolean());
    }

    private static AlertDialog dialogOnScreen() {
        // The latest dialog may already be dismissed, so only a showing one counts; null means no
        // dialog is open.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for the dialog the app opens and returns its message. */
    private static String awaitDialog() {
        settleUntil(() -> dialogOnScreen() != null);
        // The message is read after the wait, so it belongs to the dialog that has just appeared.
        return shadowOf(dialogOnScreen()).getMessage().toString();
    }

    /** The next activity the app started for a result, past the permission questions. */
    private IntentForResult nextForResult() {
        IntentForResult started;
        // Consumes and skips every activity started with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;
        // returns null when nothing else was started, which the network, share and bind-refusal
        // tests assert.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode == SandboxActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        return started;
    }

    private Intent startedForResult(int requestCode) {
        IntentForResult started = nextForResult();
        // Fails when the next started activity carries another request code; when nothing was
        // started, reading requestCode of null throws instead.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static Intent account(PlatFormType platform, String name) {
        // Facebook results carry the account under LoginManager.EXTRA_ACCOUNT, Google picker
        // results under AccountManager.KEY_ACCOUNT_NAME; for example (FACEBOOK, "carol") puts
        // carol under the Facebook key.
        return new Intent().putExtra(platform == FACEBOOK ? LoginManager.EXTRA_ACCOUNT : AccountManager.KEY_ACCOUNT_NAME, name);
    }

    /** The Google picker or Facebook login screen started with that code returns (null: cancelled). */
    private void answer(PlatFormType platform, int code, String name) {
        startedForResult(code);
        // Reports OK with the account intent, or a cancel with no data when name is null; an empty
        // name still counts as OK, which the bind test uses for an account whose token is missing.
        Engine.result(code, name != null, name == null ? null : account(platform, name));
    }

    /** Logs in with that Google or Facebook account up to the dialog; returns its message. */
    private String pick(PlatFormType platform, String name, boolean switchAccount) {
        login(platform, switchAccount);
        // Google login expects the picker under REQ_SIGN_IN_REQUIRED, whereas bindWith expects
        // REQ_BIND_REQUIRED for the same picker.
        answer(platform, platform == FACEBOOK ? LoginManager.REQUEST_CODE : GoogleHandler.REQ_SIGN_IN_REQUIRED, name);
        return awaitDialog();
    }

    private MsgLocPlatformResponseSession confirm() {
        // Counting before the click keeps an older 10003 from being taken for the new one; the
        // wait ends at the first new reply, which must be RESULT_OK.
        int before = count(10003);
        Engine.click(true);
        settleUntil(() -> count(10003) > before);
        assertEquals(RESULT_OK, lastSession().getMEresult());
        return lastSession();
    }

    private MsgLocPlatformResponseSession loginAsGuest() {
        // A guest login has no picker: the dialog opens directly and the positive click finishes
        // it.
        login(GUEST, false);
        awaitDialog();
        return confirm();
    }

    private MsgLocPlatformResponseSession loginWith(PlatFormType platform, String name) {
        pick(platform, name, false);
        return confirm();
    }

    /** Binds through the picker or login screen (null: cancelled); returns the 10005 reply. */
    private MsgLocPlatformReponseBind bindWith(PlatFormType platform, String name) {
        // A bind answers on 10005, so counting first lets the wait end at this call's reply even
        // when it arrives from a worker.
        int before = count(10005);
        bind(platform);
        answer(platform, platform == FACEBOOK ? LoginManager.REQUEST_CODE : GoogleHandler.REQ_BIND_REQUIRED, name);
        settleUntil(() -> count(10005) > before);
        return lastBind();
    }

    /**
     * A failed bind carries an empty id; a refused one carries the id of the account the
     * credentials already belong to.
     */
    private static void assertBind(MsgLocPlatformReponseBind reply, BoundState state, PlatFormType platform, String iggId) {
        assertEquals(state, reply.getMEState());
        assertEquals(platform, reply.getMEPlatform());
        assertEquals(iggId, reply.getMIggId());
    }

    private static MsgAccountInfo accountInfo() {
        // Request 20087 is answered on 20030 within the single settle of send, so no wait is
        // needed.
        send(20087, MsgLocAccountInfoReq.getDefaultInstance());
        return Engine.last(20030, MsgAccountInfo.class);
    }

    private static void assertEntry(MsgCommonBindPlaformData entry, PlatFormType platform, int state, String account) {
        assertEquals(platform, entry.getMEPlatform());
        assertEquals(state, entry.getMBindState());
        assertEquals(account, entry.getMAccount());
    }

    private static MsgLocRealNameStateResponse lastRealName() {
        return Engine.last(10008, MsgLocRealNameStateResponse.class);
    }

    private static REAL_NAME_STATE realName(boolean openProcess) {
        send(10007, MsgLocRealNameStateQuery.newBuilder().setMOpenProcess(openProcess).build());
        // Null only when no 10008 has ever been sent, as after invalidate; otherwise the state of
        // the latest reply, which may be an earlier one if this query sent none.
        return count(10008) == 0 ? null : lastRealName().getMState();
    }

    private static void openUrl(String url, boolean webView) {
        send(20001, MsgLocOpenUrl.newBuilder().setMUrl(url).setMWebView(webView).build());
    }

    private static void share(MsgLocShareReq.PLAT_TPY platform, String url) {
        send(20081, MsgLocShareReq.newBuilder().setPlatTpy(platform).setStrUrl(url).build());
    }

    // ---- each message and its answer ----

    @Test
    public void sdkInitSendsTheConfigAndReplaysALoginParkedBeforeIt() {
        // Init is sent but permission 100 is not granted, so the auto login is held: no session
        // reply and no config (20057) yet.
        activity = Engine.start();
        send(20080, EMPTY);
        autoLogin();
        assertNull(lastSession());
        assertEquals(0, count(20057));

        // Granting the permission ends init, which sends the config with the default game id and
        // then runs the held auto login as a guest session.
        Engine.permit(100, true);
        assertEquals("1051029902", Engine.last(20057, MsgLocServreConfig.class).getMGameId());
        // The device id handed to the game entry must be the guest form of the SDK's registered
        // device id.
        assertEquals(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId(), ShadowGameEntry.deviceId);
        MsgLocPlatformResponseSession guest = lastSession();
        assertEquals(RESULT_OK, guest.getMEresult());
        assertEquals(GUEST, guest.getEPlatform());

        // Init again, at once now: a guest login parked meanwhile is replayed as an auto login.
        Engine.send(20080, EMPTY);
        // Engine.send leaves the second init unsettled and login settles both; init ends at once
        // now and the guest login reuses the same id without opening a dialog.
        login(GUEST, false);
        assertTrue(count(20057) > 1);
        assertEquals(guest.getMIggId(), lastSession().getMIggId());
        assertNull(dialogOnScreen());
        // The same with an email login, which is answered with RESULT_EMAIL_EMPTY after the
        // repeated init.
        Engine.send(20080, EMPTY);
        login(EMAIL, false);
        assertEquals(RESULT_EMAIL_EMPTY, lastSession().getMEresult());
    }

    @Test
    public void autoLoginTakesTheRememberedAccountElseTheGuestAndReportsExpiry() {
        initSdk();
        // With nothing remembered, the first auto login gives a guest; after a Google login the
        // next auto login returns that Google account and id.
        autoLogin();
        MsgLocPlatformResponseSession guest = lastSession();
        assertEquals(RESULT_OK, guest.getMEresult());
        assertEquals(GUEST, guest.getEPlatform());

        MsgLocPlatformResponseSession google = loginWith(GOOGLE_PLAY, "alice@gmail.com");
        assertNotEquals(guest.getMIggId(), google.getMIggId());
        autoLogin();
        assertEquals(GOOGLE_PLAY, lastSession().getEPlatform());
        assertEquals(google.getMIggId(), lastSession().getMIggId());

        // Expiring the SDK session pushes an unrequested 10003 with RESULT_SESSION_LOSE_EFFECT,
        // the same id and isValid false; one settle is enough for it.
        IGGLogin.sharedInstance().expireCurrentSession();
        Engine.settle();
        assertEquals(RESULT_SESSION_LOSE_EFFECT, lastSession().getMEresult());
        assertEquals(google.getMIggId(), lastSession().getMIggId());
        assertFalse(lastSession().getIsValid());
    }

    @Test
    public void guestLoginAsksToCreateThenToLogInAsTheNickname() {
        initSdk();
        login(GUEST, false);
        assertEquals(CREATE, awaitDialog());
        // Declining the create dialog ends the login with RESULT_USER_CANCEL.
        Engine.click(false);
        assertEquals(RESULT_USER_CANCEL, lastSession().getMEresult());

        MsgLocPlatformResponseSession created = loginAsGuest();
        assertEquals(GUEST, created.getEPlatform());

        login(GUEST, false);
        // Once the guest exists the dialog names it as Player plus its id, e.g. Player123 for id
        // 123; confirming returns the same id with a new access key.
        assertEquals("Log in as Player" + created.getMIggId() + "?", awaitDialog());
        MsgLocPlatformResponseSession again = confirm();
        assertEquals(created.getMIggId(), again.getMIggId());
        assertNotEquals(created.getMAccesskey(), again.getMAccesskey());
    }

    @Test
    public void googlePlayLoginGoesThroughThePickerAndTheToken() {
        initSdk();
        login(GOOGLE_PLAY, false);
        // A cancelled picker ends the login with RESULT_USER_CANCEL and no dialog.
        answer(GOOGLE_PLAY, 55664, null);
        assertEquals(RESULT_USER_CANCEL, lastSession().getMEresult());

        assertEquals(CREATE, pick(GOOGLE_PLAY, "alice@gmail.com", false));
        MsgLocPlatformResponseSession alice = confirm();
        assertEquals(GOOGLE_PLAY, alice.getEPlatform());
        // Access keys are checked by prefix only: ya29. for Google here, EAA for Facebook below.
        assertTrue(alice.getMThirdPlatformAccessKey().startsWith("ya29."));

        MsgLocPlatformResponseSession bob = loginWith(GOOGLE_PLAY, "bob@gmail.com");
        assertNotEquals(alice.getMIggId(), bob.getMIggId());

        // For a known Google account the dialog asks to log in as the bare id, not Player plus id,
        // and confirming returns the same token.
        assertEquals("Log in as " + alice.getMIggId() + "?", pick(GOOGLE_PLAY, "alice@gmail.com", false));
        assertEquals(alice.getMThirdPlatformAccessKey(), confirm().getMThirdPlatformAccessKey());
    }

    @Test
    public void facebookLoginGoesThroughTheLoginScreen() {
        initSdk();
        login(FACEBOOK, false);
        answer(FACEBOOK, 64206, null);
        assertEquals(RESULT_USER_CANCEL, lastSession().getMEresult());

        assertEquals(CREATE, pick(FACEBOOK, "carol", false));
        MsgLocPlatformResponseSession carol = confirm();
        assertEquals(FACEBOOK, carol.getEPlatform());
        assertTrue(carol.getMThirdPlatformAccessKey().startsWith("EAA"));

        assertNotEquals(carol.getMIggId(), loginWith(FACEBOOK, "dave").getMIggId());
        assertEquals("Log in as " + carol.getMIggId() + "?", pick(FACEBOOK, "carol", false));
        assertEquals(carol.getMIggId(), confirm().getMIggId());
    }

    @Test
    public void emailLoginWithoutAnEmailAndTheSwitchFlag() {
        initSdk();
        login(EMAIL, false);
        // An email login with no email is refused at once with RESULT_EMAIL_EMPTY.
        assertEquals(RESULT_EMAIL_EMPTY, lastSession().getMEresult());

        // With the switch flag, confirming the guest brings a second config, then the session,
        // then one 10006 naming the guest platform, in that order.
        login(GUEST, true);
        awaitDialog();
        confirm();
        settleUntil(() -> count(10006) == 1);
        List<Integer> ids = Engine.ids();
        assertEquals(2, count(20057));
        assertTrue(ids.lastIndexOf(20057) < ids.lastIndexOf(10003) && ids.lastIndexOf(10003) < ids.lastIndexOf(10006));
        assertEquals(GUEST, Engine.last(10006, MsgLocSessionSwitch.class).getMEPlatform());

        // The Google switch repeats the pattern: a second 10006 and a third config.
        pick(GOOGLE_PLAY, "erin@gmail.com", true);
        confirm();
        settleUntil(() -> count(10006) == 2);
        assertEquals(GOOGLE_PLAY, Engine.last(10006, MsgLocSessionSwitch.class).getMEPlatform());
        assertEquals(3, count(20057));
    }

    @Test
    public void bindGooglePlayOrFacebookToTheAccountInUse() {
        initSdk();
        String guest = loginAsGuest().getMIggId();
        int sessions = count(10003);
        // A cancelled picker fails the bind with an empty id.
        assertBind(bindWith(GOOGLE_PLAY, null), BOUND_FAILED, GOOGLE_PLAY, "");
        // No token for the account picked, then a declined consent screen: the bind fails.
        assertBind(bindWith(GOOGLE_PLAY, ""), BOUND_FAILED, GOOGLE_PLAY, "");
        // Here the consent screen's REQUEST_AUTHORIZATION result comes back declined; exactly one
        // failed 10005 follows, and none of the failed binds sent a session reply.
        int binds = count(10005);
        bind(GOOGLE_PLAY);
        startedForResult(GoogleHandler.REQ_BIND_REQUIRED);
        Engine.result(GoogleHandler.REQUEST_AUTHORIZATION, false, null);
        assertEquals(binds + 1, count(10005));
        assertBind(lastBind(), BOUND_FAILED, GOOGLE_PLAY, "");
        assertEquals(sessions, count(10003));

        // A successful bind first sends one more 10003, marked bound, then the 10005 with the
        // guest's id.
        assertBind(bindWith(GOOGLE_PLAY, "alice@gmail.com"), BOUND_SUCCESS, GOOGLE_PLAY, guest);
        assertEquals(sessions + 1, count(10003));
        assertEquals(RESULT_OK, lastSession().getMEresult());
        assertTrue(lastSession().getIsBind());
        assertTrue(Engine.ids().lastIndexOf(10003) < Engine.ids().lastIndexOf(10005));

        assertBind(bindWith(FACEBOOK, null), BOUND_FAILED, FACEBOOK, "");
        assertBind(bindWith(FACEBOOK, "carol"), BOUND_SUCCESS, FACEBOOK, guest);

        // Another account: credentials bound to the first one are refused with its IGG id.
        String bob = loginWith(GOOGLE_PLAY, "bob@gmail.com").getMIggId();
        // The Facebook account bound to the guest is refused with HAS_BEEN_BOUND and the guest's
        // id, while one not yet bound binds to the account in use.
        assertBind(bindWith(FACEBOOK, "carol"), HAS_BEEN_BOUND, FACEBOOK, guest);
        assertBind(bindWith(FACEBOOK, "dave"), BOUND_SUCCESS, FACEBOOK, bob);
    }

    @Test
    public void openUrlInTheBrowserOrTheWebViewButNeverAnEmptyOne() {
        // No init here: opening a URL needs only the started activity.
        activity = Engine.start();
        openUrl("https://example.com/news", false);
        // Browser mode starts a chooser titled Open with that wraps an intent whose data is the
        // URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/news", view.getDataString());

        openUrl("https://example.org/help?id=7", true);
        // WebView mode adds exactly one fragment whose layout holds the WebView as its second
        // child, loaded with the URL.
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        LinearLayout page = (LinearLayout) fragments.get(0).getView();
        assertEquals("https://example.org/help?id=7", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        // The close button removes the fragment, which is gone only after a settle.
        page.findViewById(R.id.imagebtn_webview_close).performClick();
        Engine.settle();
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        // Empty URLs are dropped in both modes: no activity and no fragment.
        openUrl("", false);
        openUrl("", true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void realNameStateQueryAndTheVerificationPanelOnTheMainland() {
        // Set before init; tearDown clears it.
        System.setProperty("engine.chinaMainland", "true");
        initSdk();
        loginAsGuest();
        assertEquals(UNAUTHORIZED, realName(false));
        assertFalse(lastRealName().getMIsMinor());

        // With openProcess set no reply comes until the verification dialog is answered, so the
        // count stays at the one earlier reply.
        realName(true);
        assertEquals(1, count(10008));
        awaitDialog();
        // Declining keeps UNAUTHORIZED; accepting in the next round gives AUTHORIZED, and account
        // info then reports mainland 1 with that state.
        Engine.click(false);
        assertEquals(UNAUTHORIZED, lastRealName().getMState());

        realName(true);
        awaitDialog();
        Engine.click(true);
        assertEquals(AUTHORIZED, lastRealName().getMState());
        assertEquals(AUTHORIZED, realName(false));
        MsgAccountInfo info = accountInfo();
        assertEquals(1, info.getIsMainLandUser());
        assertEquals(AUTHORIZED, info.getState());
    }

    @Test
    public void invalidateEndsTheSessionAndItsMemory() {
        initSdk();
        String alice = loginWith(GOOGLE_PLAY, "alice@gmail.com").getMIggId();
        // After 10013 account info answers error and the real-name query sends no reply, so
        // realName gives null.
        send(10013, EMPTY);
        assertEquals(errorMailRes.error, accountInfo().getResult());
        assertNull(realName(false));

        // The remembered Google account is gone too, so auto login falls back to a guest whose id
        // differs from it.
        autoLogin();
        MsgLocPlatformResponseSession guest = lastSession();
        assertEquals(GUEST, guest.getEPlatform());
        assertNotEquals(alice, guest.getMIggId());
    }

    @Test
    public void reloadConfigSendsTheServerConfigOfTheGame() throws Exception {
        initSdk();
        // 20073 sends the config again; its JSON must match the bundled server_config.json
        // resource read as UTF-8.
        send(20073, EMPTY);
        assertEquals(2, count(20057));
        MsgLocServreConfig config = Engine.last(20057, MsgLocServreConfig.class);
        try (InputStream in = getClass().getResourceAsStream("/com/syvitia/sdk/service/server_config.json")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), config.getMServerconfigJson());
        }
        assertEquals("1051029902", config.getMGameId());
        assertTrue(config.getMServerTm() > 0);

        // The new engine.gameId is set, then init runs again before the reload that carries the
        // new id.
        System.setProperty("engine.gameId", "1051030077");
        send(20080, EMPTY);
        send(20073, EMPTY);
        assertEquals("1051030077", Engine.last(20057, MsgLocServreConfig.class).getMGameId());
    }

    @Test
    public void accountInfoListsTheBindingsAndWhereTheGuestIs() {
        initSdk();
        String guest = loginAsGuest().getMIggId();
        MsgAccountInfo info = accountInfo();
        // For a new guest the array lists GUEST, GOOGLE_PLAY and FACEBOOK at indexes 0 to 2, with
        // only the guest entry at state 1 and no real-name state off the mainland.
        assertEquals(errorMailRes.sccu, info.getResult());
        assertEquals(guest, info.getIggId());
        assertEquals("GUEST", info.getLoginType());
        assertEquals(0, info.getIsMainLandUser());
        assertFalse(info.hasState());
        assertEntry(info.getBindArry(0), GUEST, 1, "");
        assertEntry(info.getBindArry(1), GOOGLE_PLAY, 0, "");
        assertEntry(info.getBindArry(2), FACEBOOK, 0, "");

        // Bound to Google, the player moves to another phone and logs in there with Google.
        bindWith(GOOGLE_PLAY, "alice@gmail.com");
        // With the igg_device preferences cleared, the Google login still returns the guest's id;
        // the guest entry then shows state 2 and Google state 1 with its token.
        activity.getSharedPreferences("igg_device", Context.MODE_PRIVATE).edit().clear().commit();
        MsgLocPlatformResponseSession google = loginWith(GOOGLE_PLAY, "alice@gmail.com");
        assertEquals(guest, google.getMIggId());
        info = accountInfo();
        assertEquals("GOOGLE_PLAY", info.getLoginType());
        assertEntry(info.getBindArry(0), GUEST, 2, "");
        assertEntry(info.getBindArry(1), GOOGLE_PLAY, 1, google.getMThirdPlatformAccessKey());

        // A login to a different Facebook account sets the guest entry to 0 and lists the Facebook
        // token in entry 2.
        String dave = loginWith(FACEBOOK, "dave").getMThirdPlatformAccessKey();
        info = accountInfo();
        assertEntry(info.getBindArry(0), GUEST, 0, "");
        assertEntry(info.getBindArry(2), FACEBOOK, 1, dave);
    }

    @Test
    public void facebookShareAnswersWithTheShareOutcome() {
        activity = Engine.start();
        // Sharing starts request 64207 carrying the URL as EXTRA_TEXT; an OK result answers
        // RET_SUCCESS and a cancelled one RET_CANCEL.
        share(MsgLocShareReq.PLAT_TPY.Platform_Facebook, "https://example.com/castle");
        assertEquals("https://example.com/castle", startedForResult(64207).getStringExtra(Intent.EXTRA_TEXT));
        Engine.result(64207, true, null);
        assertEquals(MsgLocShareRes.RET_TPY.RET_SUCCESS, Engine.last(20082, MsgLocShareRes.class).getRet());

        share(MsgLocShareReq.PLAT_TPY.Platform_Facebook, "https://example.com/farm");
        assertEquals("https://example.com/farm", startedForResult(64207).getStringExtra(Intent.EXTRA_TEXT));
        Engine.result(64207, false, null);
        assertEquals(MsgLocShareRes.RET_TPY.RET_CANCEL, Engine.last(20082, MsgLocShareRes.class).getRet());

        // Platform_None starts nothing and sends no reply, so two 20082 replies remain.
        share(MsgLocShareReq.PLAT_TPY.Platform_None, "https://example.com/none");
        assertNull(nextForResult());
        assertEquals(2, count(20082));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void withoutNetworkEveryLoginFailsAtOnce() {
        initSdk();
        // With no active network the auto, guest and Google logins each fail at once with
        // RESULT_FAILED, with no dialog and no picker.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        autoLogin();
        login(GUEST, false);
        login(GOOGLE_PLAY, false);
        assertEquals(3, count(10003));
        Engine.all(10003, MsgLocPlatformResponseSession.class).forEach(reply -> assertEquals(RESULT_FAILED, reply.getMEresult()));
        assertNull(dialogOnScreen());
        assertNull(nextForResult());
    }

    @Test
    public void initAgainDropsAParkedLogin() {
        activity = Engine.start();
        send(20080, EMPTY);
        autoLogin();
        // A second init while the first still waits for the permission drops the held auto login:
        // config is sent but no session reply follows.
        send(20080, EMPTY);
        Engine.permit(100, true);
        assertTrue(count(20057) > 0);
        assertEquals(0, count(10003));
    }

    @Test
    public void thirdPartyLoginOfTheAccountInUseAndFailedPickers() {
        initSdk();
        pick(GOOGLE_PLAY, "alice@gmail.com", true);
        confirm();
        settleUntil(() -> count(10006) == 1);

        // The switch flag served one login only; the same account again is already logged in.
        login(GOOGLE_PLAY, false);
        // The same account with the flag off ends with RESULT_ALREADY_LOGIN, without a dialog or
        // another 10006.
        answer(GOOGLE_PLAY, 55664, "alice@gmail.com");
        settleUntil(() -> lastSession().getMEresult() == RESULT_ALREADY_LOGIN);
        assertNull(dialogOnScreen());
        assertEquals(1, count(10006));

        // A picker and a Facebook screen that answer OK without an account.
        int sessions = count(10003);
        login(GOOGLE_PLAY, false);
        // An OK result whose intent has no account fails the login; the Facebook case fails within
        // one settle, while Google needs settleUntil.
        Engine.result(55664, true, new Intent());
        settleUntil(() -> count(10003) == sessions + 1);
        assertEquals(RESULT_FAILED, lastSession().getMEresult());
        login(FACEBOOK, false);
        Engine.result(64206, true, new Intent());
        assertEquals(sessions + 2, count(10003));
        assertEquals(RESULT_FAILED, lastSession().getMEresult());

        // The consent screen after the Google picker is declined.
        login(GOOGLE_PLAY, false);
        // A declined consent screen is a user cancel for a login, whereas in the bind test the
        // same decline fails the bind.
        Engine.result(GoogleHandler.REQUEST_AUTHORIZATION, false, null);
        assertEquals(sessions + 3, count(10003));
        assertEquals(RESULT_USER_CANCEL, lastSession().getMEresult());
    }

    @Test
    public void bindIsRefusedWithoutSessionOrWhenThePlatformIsThere() {
        initSdk();
        // Without a session the bind fails at once and starts no picker.
        bind(GOOGLE_PLAY);
        assertBind(lastBind(), BOUND_FAILED, GOOGLE_PLAY, "");

        String alice = loginWith(GOOGLE_PLAY, "alice@gmail.com").getMIggId();
        // Binding the platform the account logged in with is refused with HAS_BEEN_BOUND and the
        // account's own id.
        bind(GOOGLE_PLAY);
        assertBind(lastBind(), HAS_BEEN_BOUND, GOOGLE_PLAY, alice);

        String carol = loginWith(FACEBOOK, "carol").getMIggId();
        bind(FACEBOOK);
        assertBind(lastBind(), HAS_BEEN_BOUND, FACEBOOK, carol);
        // After Google is bound to the Facebook account, another Google bind is refused the same
        // way, and none of these refusals leaves a picker started.
        bindWith(GOOGLE_PLAY, "bob@gmail.com");
        bind(GOOGLE_PLAY);
        assertBind(lastBind(), HAS_BEEN_BOUND, GOOGLE_PLAY, carol);
        assertNull(nextForResult());
    }
}
