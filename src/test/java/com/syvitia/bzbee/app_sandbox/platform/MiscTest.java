/*
 * Robolectric tests for the sandbox's miscellaneous platform features: customer-service links,
 * store rating, local and remote push, log upload, translation, e-mail, contacts-based friends,
 * agreements and Firebase events. Each test starts the sandbox through Engine, sends protobuf
 * requests under numeric message ids, lets the engine settle, and then checks what came out:
 * decoded replies, started intents, scheduled alarms, posted notifications, toasts or logged
 * analytics events. Most tests call startAndInit first and then login when the feature needs a
 * session. tearDown stops the engine after every test.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.protobuf.Empty;
import com.google.protobuf.MessageLite;
import com.syvitia.android.craftlegend.R;
import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.*;
import com.syvitia.bzbee.app_sandbox.platform.push.NotificationUtil;
import com.syvitia.bzbee.app_sandbox.platform.push.NotifyObject;
import com.syvitia.engine.Engine;
import com.syvitia.sdk.internal.AccountStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Misc, views, other functions, analytics and push. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * These two values appear in every expected URL; BASE comes from the igg.url.base system
     * property when set, so the expectations follow the server base the run is given.
     */
    private static final String GAME_ID = "1051029902";
    private static final String BASE = System.getProperty("igg.url.base", "http://localhost:8080");

    @After
    public void tearDown() {
        // Every test calls Engine.start, so stopping here pairs each start with a stop before the
        // next test begins.
        Engine.stop();
    }

    /**
     * Sends the init request 20080 and settles it before granting permission request code 100, so
     * the grant arrives after initialisation has run.
     */
    private static SandboxActivity startAndInit() {
        SandboxActivity activity = Engine.start();
        send(20080, MsgInitSdkReq.getDefaultInstance());
        Engine.permit(100, true);
        return activity;
    }

    /**
     * Pairs each send with settle so that replies and side effects are present for the next
     * assertion; tests that queue several messages call Engine.send directly and settle once.
     */
    private static void send(int id, MessageLite message) {
        Engine.send(id, message);
        Engine.settle();
    }

    /**
     * Sends login 10001 for the platform; for an account picker flow it feeds result code 55664
     * with the chosen account name, then confirms with a click. The last 10003 session must report
     * RESULT_OK, and its IGG id is returned for building expected URLs and for account lookups.
     */
    private static String login(PlatFormType platform, String googleAccount) {
        send(10001, MsgLocPlatformRequestLogin.newBuilder().setEPlatform(platform).build());
        if (googleAccount != null) {
            Engine.result(55664, true, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, googleAccount));
        }
        Engine.click(true);
        MsgLocPlatformResponseSession session = Engine.last(10003, MsgLocPlatformResponseSession.class);
        assertEquals(MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_OK, session.getMEresult());
        return session.getMIggId();
    }

    /**
     * Pops the next activity intent Robolectric recorded, or null when none was started; tests
     * clear the queue first so intents from login do not interfere.
     */
    private static Intent nextStarted(SandboxActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Notification withText(String text) {
        // Picks the first posted notification whose text extra equals the text; get() throws if
        // none matches, which fails the test.
        return Engine.notifications().getAllNotifications().stream().filter(n -> text.equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
    }

    /**
     * Every notification checked here carries the fixed title "Craft Legend"; only the text and
     * small icon resource vary.
     */
    private static void assertNotification(Notification notification, String text, int icon) {
        assertEquals("Craft Legend", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(icon, notification.getSmallIcon().getResId());
    }

    /**
     * The first entry of each array is the contact name and the rest are its phones, so {"Bob",
     * "555 0199", "(555) 0142"} adds one contact with two numbers. A single 20058 request follows
     * for all of them.
     */
    private static void registerContacts(String[]... contacts) {
        for (String[] contact : contacts) {
            Engine.contact(contact[0], Arrays.copyOfRange(contact, 1, contact.length));
        }
        send(20058, MsgLocRegisterFriendsReq.getDefaultInstance());
    }

    /** The last reply with that id, as the engine prints it. */
    private static String reply(int id) {
        // Walks every received message and keeps the decoded text of the latest one with that id,
        // so a test sees only the newest reply; with no match it returns null.
        String text = null;
        for (Engine.Received message : Engine.received()) {
            text = message.id == id ? Engine.decode(id, message.data) : text;
        }
        return text;
    }

    private static void suggest() {
        send(20060, MsgLocSuggestFriendsReq.getDefaultInstance());
    }

    /**
     * Builds one agreeList entry in the decoded text form, starting with a space so entries
     * concatenate; ("PRIVACY_POLICY", "privacy-policy", "Privacy Policy") gives the URL BASE +
     * "/agreements/privacy-policy?game_id=1051029902".
     */
    private static String agreement(String type, String page, String name) {
        return " agreeList { url: \"" + BASE + "/agreements/" + page + "?game_id=" + GAME_ID + "\" type: " + type + " localizedName: \"" + name + "\" }";
    }

    private static MsgLocalPushReq push(PushType id, String text, long remainSecs) {
        return MsgLocalPushReq.newBuilder().setId(id).setText(text).setRemainSecs(remainSecs).build();
    }

    /**
     * The first time goes to m_firstTime and any further times are appended to m_times; title,
     * target activity and small icon are fixed so notifications compare against
     * assertNotification.
     */
    private static NotifyObject notifyObject(int type, String text, long firstTime, Long... times) {
        NotifyObject notify = new NotifyObject();
        notify.m_type = type;
        notify.m_title = "Craft Legend";
        notify.m_content = text;
        notify.m_activityClass = SandboxActivity.class;
        notify.m_icon = R.drawable.ic_small_icon;
        notify.m_firstTime = firstTime;
        notify.m_times.addAll(Arrays.asList(times));
        return notify;
    }

    @Test
    public void customerServiceOpensTheLinkOfItsType() {
        SandboxActivity activity = startAndInit();
        String iggId = login(PlatFormType.GUEST, null);
        shadowOf(activity).clearNextStartedActivities();
        // Indexed by live chat type number; index 0 is never read because the loop starts at 1, so
        // type 1 expects /support/livechat and type 4 /support/service.
        String[] paths = {"", "/support/livechat", "/support/payment-livechat", "/forum", "/support/service"};
        for (int type = 1; type <= 4; type++) {
            send(20071, MsgLocLiveChatReq.newBuilder().setType(MsgLocLiveChatReq.LiveChatType.forNumber(type)).build());
            Intent view = nextStarted(activity);
            // Action and URL are joined into one string so a mismatch shows both at once.
            assertEquals(Intent.ACTION_VIEW + " " + BASE + paths[type] + "?game_id=" + GAME_ID + "&igg_id=" + iggId, view.getAction() + " " + view.getDataString());
        }

        send(20071, MsgLocLiveChatReq.newBuilder().setType(MsgLocLiveChatReq.LiveChatType.LiveChat_None).build());
        // LiveChat_None starts no activity at all.
        assertNull(nextStarted(activity));
    }

    @Test
    public void ratingOpensTheStoreOrToastsTheErrorCode() {
        SandboxActivity activity = startAndInit();
        shadowOf(activity).clearNextStartedActivities();

        send(20054, Empty.getDefaultInstance()); // the rating request has no fields
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.syvitia.android.craftlegend", store.getAction() + " " + store.getDataString());

        // With no active network the same request opens nothing and shows a toast carrying an
        // error code instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(20054, Empty.getDefaultInstance());
        assertNull(nextStarted(activity));
        assertEquals("iggDistributorAppStore == null(310102)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localPushShowsItsTextWhenTheAlarmGoesOff() {
        startAndInit();
        // The trigger time is not fixed, so the first alarm is bounded by the clock read before
        // and after sending: 3600 s remaining must land between before + 3600000 ms and after +
        // 3600000 ms.
        long before = ShadowSystem.currentTimeMillis();
        // Sent without settling so that both pushes are handled in the one settle of the next
        // send.
        Engine.send(20056, push(PushType.PUSH_TYPE_SYNTHESIS, "Bread is baked", 3600));
        send(20056, push(PushType.PUSH_TYPE_PLANT_GROW, "Wheat has grown", 7200));
        long after = ShadowSystem.currentTimeMillis();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = Engine.alarms().getScheduledAlarms();
        long bread = scheduled.get(0).getTriggerAtMs();
        assertTrue(bread >= before + 3600_000L && bread <= after + 3600_000L);
        // 7200 s minus 3600 s gives exactly 3600000 ms between the two alarms, which holds only
        // when both were scheduled against the same clock reading.
        assertEquals(bread + 3600_000L, scheduled.get(1).getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(1).getType());
        // Notification ids follow the push type here: synthesis posts as 1 and plant growth as 4,
        // and nothing is posted before its alarm fires.
        assertNull(Engine.notifications().getNotification(1));

        // The game is paused first; localPushIsDroppedWhileTheGameIsInFront shows a due push posts
        // nothing while the game is in front.
        Engine.controller().pause();
        // 3600 s reaches the bread alarm only; the wheat alarm needs another 3600 s.
        Engine.passTime(3600);
        assertNotification(Engine.notifications().getNotification(1), "Bread is baked", R.drawable.ic_small_icon);
        assertNull(Engine.notifications().getNotification(4));
        Engine.passTime(3600);
        assertNotification(Engine.notifications().getNotification(4), "Wheat has grown", R.drawable.ic_small_icon);
    }

    @Test
    public void uploadLogAnswersFromTheFile() throws Exception {
        SandboxActivity activity = startAndInit();
        // Only this file exists, so the cases expect success for its path and fail both for the
        // missing ".old" path and for an empty path.
        File log = new File(activity.getFilesDir(), "game-17.log");
        java.nio.file.Files.write(log.toPath(), "frame 1\n".getBytes("UTF-8"));
        String[][] cases = {{log.getPath(), "17", "success"}, {log.getPath() + ".old", "18", "fail"}, {"", "19", "fail"}};
        for (String[] c : cases) {
            send(20083, MsgLocUploadLogFileReq.newBuilder().setLogFileFullPath(c[0]).setLogFileIndex(Long.parseLong(c[1]))
                    .setClientVersion("1.0").setSvnVersion("r42").build());
            // The reply echoes the requested path and index with the result, so each answer can be
            // matched to its request.
            assertEquals("MsgLocUploadLogFileRes { logFileFullPath: \"" + c[0] + "\" logFileIndex: " + c[1] + " result: " + c[2] + "}", reply(20084));
        }

        // The game asks again before the first upload is done: each reply names its own file.
        MsgMgr.onRecvMessage(20083, MsgLocUploadLogFileReq.newBuilder().setLogFileFullPath(log.getPath()).setLogFileIndex(20).build().toByteArray());
        // Sent straight to MsgMgr without settling in between, so the second request arrives while
        // the first is still pending.
        MsgMgr.onRecvMessage(20083, MsgLocUploadLogFileReq.newBuilder().setLogFileFullPath(log.getPath() + ".old").setLogFileIndex(21).build().toByteArray());
        Engine.settle();
        // Replies accumulate over the whole test: the loop produced the first three, so the two
        // overlapping requests answer as the fourth and fifth, in request order.
        List<MsgLocUploadLogFileRes> replies = Engine.all(20084, MsgLocUploadLogFileRes.class);
        assertEquals(log.getPath() + " 20 success", replies.get(3).getLogFileFullPath() + " " + replies.get(3).getLogFileIndex() + " " + replies.get(3).getResult());
        assertEquals(log.getPath() + ".old 21 fail", replies.get(4).getLogFileFullPath() + " " + replies.get(4).getLogFileIndex() + " " + replies.get(4).getResult());
    }

    @Test
    public void contactUsOpensTheServicePageInABrowserChooser() {
        SandboxActivity activity = startAndInit();
        String iggId = login(PlatFormType.GUEST, null);
        shadowOf(activity).clearNextStartedActivities();

        send(20000, MsgLocIggsdkShowViewEvent.newBuilder().setMViewType(ViewType.IGGCRM_CONTACT_US).build());
        Intent chooser = nextStarted(activity);
        // The contact page is wrapped in a chooser titled "Open with", unlike the live chat links
        // which start the VIEW intent directly.
        assertEquals(Intent.ACTION_CHOOSER + " Open with", chooser.getAction() + " " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped page is the same /support/service URL as live chat type 4, with the
        // logged-in IGG id.
        assertEquals(Intent.ACTION_VIEW + " " + BASE + "/support/service?game_id=" + GAME_ID + "&igg_id=" + iggId, view.getAction() + " " + view.getDataString());

        send(20000, MsgLocIggsdkShowViewEvent.newBuilder().setMViewType(ViewType.IGGCRM_NONE).build());
        assertNull(nextStarted(activity));
    }

    @Test
    public void translateAnswersTheTextWithItsLanguageOrFails() {
        startAndInit();
        // Each case is text, id, expected result and expected source language; the empty text
        // fails with an empty language. The reply echoes the input text unchanged even though
        // French is requested.
        String[][] cases = {{"Good morning", "7", "Sccu", "en"}, {"こんにちは", "8", "Sccu", "ja"}, {"", "9", "FAILED", ""}};
        for (String[] c : cases) {
            send(20006, MsgChatTranReq.newBuilder().setTargetLan("fr").setText(c[0]).setId(Integer.parseInt(c[1])).build());
            assertEquals("MsgChatTranRes { result: " + c[2] + " text: \"" + c[0] + "\" id: " + c[1] + " srcLan: \"" + c[3] + "\"}", reply(20007));
        }
    }

    @Test
    public void registerFriendsAsksForTheContactsThenRegistersTheirPhones() {
        SandboxActivity activity = startAndInit();
        String iggId = login(PlatFormType.GUEST, null);

        registerContacts(new String[]{"Alice", "+1 555-0100"}, new String[]{"Bob", "555 0199", "(555) 0142"});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Before the user answers, only the READ_CONTACTS request with code 10001 exists and no
        // 20059 reply has been sent.
        assertEquals("10001 " + Manifest.permission.READ_CONTACTS, request.requestCode + " " + String.join(",", request.requestedPermissions));
        assertNull(reply(20059));

        Engine.permit(10001, true);
        // Granting code 10001 resumes the pending registration and produces the reply.
        assertEquals("MsgLocRegisterFriendsRes { m_isSuccess: true}", reply(20059));
        AccountStore.Account account = AccountStore.get().find(iggId);
        // Phones are stored with spaces, dashes and brackets removed and a leading plus kept: "+1
        // 555-0100" becomes +15550100 and "(555) 0142" becomes 5550142. A TreeSet sorts them
        // because the stored order is not asserted.
        assertEquals("[+15550100, 5550142, 5550199]", new TreeSet<>(account.contactPhones).toString());

        // Granted now: the next request registers at once.
        registerContacts(new String[]{"Carol", "+44 20 7946 0000"});
        // No new permission prompt is answered, yet a second reply exists, so the already granted
        // permission lets the request register at once.
        assertEquals(2, Engine.all(20059, MsgLocRegisterFriendsRes.class).size());
        // Carol's number is added to the same account's phones alongside the earlier three.
        assertEquals("[+15550100, +442079460000, 5550142, 5550199]", new TreeSet<>(account.contactPhones).toString());
    }

    @Test
    public void suggestFriendsNamesTheAccountsThatShareAContactPhone() {
        startAndInit();
        String guest = login(PlatFormType.GUEST, null);
        registerContacts(new String[]{"Alice", "+1 555-0100"}, new String[]{"Bob", "555 0199"});
        Engine.permit(10001, true);
        suggest();
        // Only one account has registered phones so far, so the reply names no account.
        assertEquals("MsgLocSuggestFriendsRes { m_isSuccess: true}", reply(20061));

        String google = login(PlatFormType.GOOGLE_PLAY, "carol@example.com");
        // "+1 (555) 0100" normalises to +15550100, the phone the guest already registered, which
        // makes the guest this account's suggestion.
        registerContacts(new String[]{"Ali", "+1 (555) 0100"}, new String[]{"Eve", "555 0177"});
        suggest();
        assertEquals("MsgLocSuggestFriendsRes { m_isSuccess: true m_iggId: " + guest + "}", reply(20061));

        login(PlatFormType.GUEST, null);
        suggest();
        // Logging in as a guest again must reach the first guest account, since the suggestion is
        // now the Google account that shares the phone.
        assertEquals("MsgLocSuggestFriendsRes { m_isSuccess: true m_iggId: " + google + "}", reply(20061));
    }

    @Test
    public void agreementStatusListsTheAgreementsToSign() {
        startAndInit();
        login(PlatFormType.GUEST, null);

        send(20066, MsgAgreementStatusReq.getDefaultInstance());
        // An account that has signed nothing gets NEED_SIGN with the dialog texts and three
        // agreements, listed privacy policy first.
        assertEquals("MsgAgreementStatusRes { result: NEED_SIGN tile: \"Agreement update\" content: \"Please read and accept the following agreements"
                + " to continue.\" btnTile: \"Accept\" jumpTile: \"Privacy Policy\"" + agreement("PRIVACY_POLICY", "privacy-policy", "Privacy Policy")
                + agreement("TERMS_OF_SERVICE", "terms-of-service", "Terms of Service") + agreement("OTHER_AGREEMENT", "other", "Other Agreement") + "}", reply(20067));
    }

    @Test
    public void signingThePreparedAgreementLeavesNothingToSignForThatAccount() {
        startAndInit();
        login(PlatFormType.GUEST, null);
        send(20066, MsgAgreementStatusReq.getDefaultInstance());
        String toSign = reply(20067);

        // The sign request carries no fields, yet it clears the list for the logged-in account.
        send(20070, MsgAgreement.getDefaultInstance());
        send(20066, MsgAgreementStatusReq.getDefaultInstance());
        assertEquals("MsgAgreementStatusRes { result: NO_NEED tile: \"\" content: \"\" btnTile: \"\" jumpTile: \"\"}", reply(20067));

        login(PlatFormType.GOOGLE_PLAY, "dave@example.com");
        send(20066, MsgAgreementStatusReq.getDefaultInstance());
        // Another account still receives the exact status the guest saw before signing, so signing
        // is kept per account.
        assertEquals(toSign, reply(20067));
    }

    @Test
    public void agreementListGivesTheAssignedAgreements() {
        startAndInit();
        login(PlatFormType.GUEST, null);

        send(20068, MsgAgreementListReq.getDefaultInstance());
        // The list request gives the same three agreements in a different order, terms of service
        // first.
        assertEquals("MsgAgreementListRes {" + agreement("TERMS_OF_SERVICE", "terms-of-service", "Terms of Service") + agreement("PRIVACY_POLICY", "privacy-policy",
                "Privacy Policy") + agreement("OTHER_AGREEMENT", "other", "Other Agreement") + "}", reply(20069));
    }

    @Test
    public void openEmailOffersTheEmailAppsWithTheMessage() {
        SandboxActivity activity = startAndInit();
        shadowOf(activity).clearNextStartedActivities();
        // Each case is recipient, subject and body, all carried into the SENDTO intent inside the
        // chooser.
        String[][] cases = {{"support@example.com", "Lost items", "My sword vanished."}, {"ops@example.org", "Bug", "Crash at level 3"}};
        for (String[] c : cases) {
            send(20085, MsgLocOpenEmailRequest.newBuilder().setMRecvAddress(c[0]).setMTitle(c[1]).setMContent(c[2]).build());
            Intent chooser = nextStarted(activity);
            assertEquals(Intent.ACTION_CHOOSER + " Send email with", chooser.getAction() + " " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO + " mailto:" + c[0] + " " + c[1] + " " + c[2],
                    email.getAction() + " " + email.getDataString() + " " + email.getStringExtra(Intent.EXTRA_SUBJECT) + " " + email.getStringExtra(Intent.EXTRA_TEXT));
        }

        // The game hands over a request cut short: a string of 5 bytes announced, 1 given.
        MsgMgr.onRecvMessage(20085, new byte[]{0x0A, 0x05, 'a'});
        // The truncated request is parsed during settle; it starts no chooser and answers
        // EMAIL_OPEN_FAILED instead.
        Engine.settle();
        assertNull(nextStarted(activity));
        assertEquals("MsgLocOpenEmailResponse { m_result: EMAIL_OPEN_FAILED}", reply(20086));
    }

    @Test
    public void firebaseEventsAreLoggedWithTheirParameters() {
        startAndInit();
        // Events logged by earlier steps are skipped by counting from the size taken here.
        int start = FirebaseAnalytics.getLoggedEvents().size();
        // Each entry is the event id and three parameters, padded with empty strings where an
        // event takes fewer.
        String[][] sent = {{"SIGN_UP", "Google", "", ""}, {"DAY2_RETENTION", "", "", ""}, {"IGG_LAUNCH", "", "", ""}, {"AND_ABOVE", "8", "", ""},
                {"tutorial_begin", "", "", ""}, {"tutorial_complete", "", "", ""}, {"spend_virtual_currency", "Sword", "gems", "150"},
                {"earn_virtual_currency", "coins", "37.5", ""}, {"level_up", "Knight", "12", ""}, {"unlock_achievement", "first_harvest", "", ""},
                // Mistakes: a non-numeric value drops the event, an unknown id is ignored.
                {"spend_virtual_currency", "Shield", "gems", "many"}, {"level_up", "Knight", "12.5", ""}, {"open_chest", "1", "", ""}};
        for (String[] e : sent) {
            // All thirteen events are queued and settled once; only the ten valid ones should be
            // logged.
            Engine.send(20088, MsgLocGoogleFirebaseLog.newBuilder().setMEventId(e[0]).setParameter1(e[1]).setParameter2(e[2]).setParameter3(e[3]).build());
        }
        Engine.settle();

        List<String> logged = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getLoggedEvents().subList(start, FirebaseAnalytics.getLoggedEvents().size())) {
            StringBuilder text = new StringBuilder(event.first);
            // Keys are sorted so the expected strings have a fixed order, and each value's class
            // name shows the type it was logged as.
            for (String key : new TreeSet<>(event.second.keySet())) {
                Object value = event.second.get(key);
                text.append(' ').append(key).append('=').append(value).append(':').append(value.getClass().getSimpleName());
            }
            logged.add(text.toString());
        }
        // "AND_ABOVE" with "8" logs ANDROID_8_AND_ABOVE, the spend value "150" becomes Double
        // 150.0 and the level "12" becomes Long 12; the three mistaken events are absent.
        assertEquals(Arrays.asList("SIGN_UP method=Google:String", "DAY2_RETENTION", "IGG_LAUNCH", "ANDROID_8_AND_ABOVE", "tutorial_begin", "tutorial_complete",
                "spend_virtual_currency item_name=Sword:String value=150.0:Double virtual_currency_name=gems:String",
                "earn_virtual_currency value=37.5:Double virtual_currency_name=coins:String", "level_up character=Knight:String level=12:Long",
                "unlock_achievement achievement_id=first_harvest:String"), logged);
    }

    @Test
    public void pushMessageIsShownWithTheAppNameAndLauncherIcon() {
        // Remote push needs no init or login; the third argument is an optional link.
        Engine.start();
        Engine.push("m-1", "Your crops are ready", null);
        Engine.push("m-2", "Harvest festival starts", "https://example.com/festival");

        assertEquals(2, Engine.notifications().getAllNotifications().size());
        Notification plain = withText("Your crops are ready");
        // Remote pushes use the launcher icon, not the small icon that local pushes use.
        assertNotification(plain, "Your crops are ready", R.mipmap.ic_launcher);
        // Without a link the notification opens the game activity; with one the saved intent
        // carries the link as its data.
        assertEquals(SandboxActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification festival = withText("Harvest festival starts");
        assertNotification(festival, "Harvest festival starts", R.mipmap.ic_launcher);
        assertEquals("https://example.com/festival", shadowOf(festival.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void notificationUtilSchedulesShowsAndClears() {
        SandboxActivity activity = Engine.start();
        // m_count is reset to 0 to act like a fresh process before any alarm is scheduled.
        ReflectionHelpers.setStaticField(NotificationUtil.class, "m_count", 0); // a new process
        long now = ShadowSystem.currentTimeMillis();
        NotificationUtil.notifyByAlarm(activity, notifyObject(2, "Cows give milk", now + 600_000L));
        // Type 5 has a first time of now and further times including 0; the expected offsets below
        // hold neither now itself nor the 0 entry, only 900000 and 1800000 ms.
        NotificationUtil.notifyByAlarm(activity, notifyObject(5, "Shop restocked", now, now + 900_000L, 0L, now + 1_800_000L));
        Map<Integer, NotifyObject> map = new HashMap<>();
        map.put(1, notifyObject(3, "Tenant pays rent", now + 1_200_000L));
        // The map form is used here; its key 1 does not become the notification id, which is 3,
        // the type.
        NotificationUtil.notifyByAlarm(activity, map);
        // The process restarts with these alarms pending.
        ReflectionHelpers.setStaticField(NotificationUtil.class, "m_count", 0);
        // Scheduling after the second reset keeps the earlier alarms: five are pending afterwards.
        NotificationUtil.notifyByAlarm(activity, notifyObject(4, "Wheat has grown", now + 2_400_000L));

        List<Long> times = new ArrayList<>(); // from now
        for (ShadowAlarmManager.ScheduledAlarm alarm : Engine.alarms().getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs() - now);
        }
        Collections.sort(times);
        // Offsets are sorted because the scheduled order is not asserted; 600000 to 2400000 ms
        // belong to types 2, 5, 3, 5 and 4.
        assertEquals(Arrays.asList(600_000L, 900_000L, 1_200_000L, 1_800_000L, 2_400_000L), times);

        Engine.controller().pause();
        // 1800 s reaches every alarm up to 1800000 ms but not type 4 at 2400000 ms; the two type 5
        // alarms share notification id 5, so three notifications are posted.
        Engine.passTime(1800);
        assertEquals(3, Engine.notifications().getAllNotifications().size());
        assertNotification(Engine.notifications().getNotification(2), "Cows give milk", R.drawable.ic_small_icon);
        assertNotification(Engine.notifications().getNotification(5), "Shop restocked", R.drawable.ic_small_icon);
        assertNotification(Engine.notifications().getNotification(3), "Tenant pays rent", R.drawable.ic_small_icon);

        NotificationUtil.clearAllNotifyMessage(activity);
        // Clearing removes the posted notifications and every pending alarm, including the type 4
        // one still waiting.
        assertEquals(0, Engine.notifications().getAllNotifications().size());
        assertEquals(0, Engine.alarms().getScheduledAlarms().size());
    }

    @Test
    public void localPushIsDroppedWhileTheGameIsInFront() {
        SandboxActivity activity = startAndInit();
        // Android lists the game's own task, in front or not.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The running task's top activity is the game itself, which is how the game counts as in
        // front.
        task.topActivity = new ComponentName(activity, SandboxActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        send(20056, push(PushType.PUSH_TYPE_NPC_RENT, "Rent is due", 60));
        // The alarm is still scheduled while the game is in front; only the notification is held
        // back.
        assertEquals(1, Engine.alarms().getScheduledAlarms().size());
        Engine.passTime(60);
        // Sixty seconds later the due push is dropped rather than posted.
        assertEquals(0, Engine.notifications().getAllNotifications().size());

        send(20056, push(PushType.PUSH_TYPE_NPC_RENT, "Rent is due", 60));
        // Pausing puts the game in the background, so the second identical push posts as
        // notification 3.
        Engine.controller().pause();
        Engine.passTime(60);
        assertNotification(Engine.notifications().getNotification(3), "Rent is due", R.drawable.ic_small_icon);
    }

    @Test
    public void withoutASessionFriendsAndAgreementsFail() {
        startAndInit();

        // Contacts granted, but nobody is logged in: the social circle and the agreements refuse.
        registerContacts(new String[]{"Alice", "+1 555-0100"});
        // Granting contacts lets the registration run, but with no session it answers failure.
        Engine.permit(10001, true);
        assertEquals("MsgLocRegisterFriendsRes { m_isSuccess: false}", reply(20059));
        suggest();
        assertEquals("MsgLocSuggestFriendsRes { m_isSuccess: false}", reply(20061));
        send(20066, MsgAgreementStatusReq.getDefaultInstance());
        // Without a session the status is STATUS_ERROR with empty texts, and the list reply holds
        // no agreements.
        assertEquals("MsgAgreementStatusRes { result: STATUS_ERROR tile: \"\" content: \"\" btnTile: \"\" jumpTile: \"\"}", reply(20067));
        send(20068, MsgAgreementListReq.getDefaultInstance());
        assertEquals("MsgAgreementListRes { }", reply(20069));
    }
}
