/*
 * Robolectric tests that boot SandboxActivity through Engine and read back what reached the native
 * game. Values set on it are read from ShadowGameEntry, and messages sent to it are read by id
 * through Engine.last and Engine.ids. They cover the values handed over at launch, pause and
 * resume, messages sent while paused, push-tap reporting, the back key, permission answers and
 * destroy. tearDown stops the engine after every test, so each test starts its own activity.
 */
package com.syvitia.bzbee.app_sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.static_app.GameThreadClient;
import com.syvitia.bzbee.static_app.OpenGLESView;
import com.syvitia.engine.Engine;
import com.syvitia.engine.ShadowFileUtil;
import com.syvitia.engine.ShadowGameEntry;
import com.syvitia.sdk.push.IGGMessageMarker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start, life cycle, push-tap state, back key, results, destroy. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Engine.stop();
    }

    /**
     * Reads the latest message 10004 that the game received, parsed as MsgLocForeBackgroundEvent,
     * and returns its event.
     */
    private static ClientMsgPb.ForeBackgroundEvent lastForeBackground() {
        return Engine.last(10004, ClientMsgPb.MsgLocForeBackgroundEvent.class).getEEvent();
    }

    @Test
    public void launchHandsTheDeviceToTheEngineAndHoldsTheGameView() {
        SandboxActivity activity = Engine.start();

        assertEquals(Build.MODEL, ShadowGameEntry.deviceModel);
        // Built like ObbDownloader's path: version code 1 and package
        // com.syvitia.android.craftlegend give main.1.com.syvitia.android.craftlegend.obb inside
        // that package's OBB folder.
        assertTrue(ShadowGameEntry.mainObbPath.endsWith("/Android/obb/com.syvitia.android.craftlegend/main.1.com.syvitia.android.craftlegend.obb"));
        assertEquals(1, ShadowGameEntry.obbVersionCode);
        assertEquals("Craft Legend", ShadowGameEntry.applicationName);
        assertEquals("1.0", ShadowGameEntry.versionName);
        assertEquals(Build.VERSION.RELEASE, ShadowGameEntry.androidVersion);
        assertSame(activity, ShadowGameEntry.nativeActivity);
        // Matches ActivityBase.getDumpFilePath, which is the files folder plus "/dump/".
        assertEquals(activity.getFilesDir().getPath() + "/dump/", ShadowGameEntry.dumpFilePath);
        assertNotNull(ShadowFileUtil.assetManager);
        assertTrue(WeGamers.isRegistered());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // ActivityBase sets mRelativeLayout as the content view, so it is the content frame's
        // first child, and the GL view is the first child added to it in onCreate.
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof OpenGLESView);

        // Start runs through onResume, so the last event is foreground and the game thread is
        // active.
        assertEquals(ClientMsgPb.ForeBackgroundEvent.FORE_GROUND_EVET, lastForeBackground());
        assertTrue(GameThreadClient.getInstance().isActive());
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheGame() {
        Engine.start();

        // Pausing runs ActivityBase.onPause, which deactivates the game thread and tells the
        // listener that the app went to the background.
        Engine.controller().pause();
        assertEquals(ClientMsgPb.ForeBackgroundEvent.BACK_GROUND_EVET, lastForeBackground());
        assertFalse(ShadowGameEntry.resumed);
        assertTrue(WeGamers.isPaused());
        assertFalse(GameThreadClient.getInstance().isActive());

        Engine.controller().resume();
        assertEquals(ClientMsgPb.ForeBackgroundEvent.FORE_GROUND_EVET, lastForeBackground());
        assertTrue(ShadowGameEntry.resumed);
        assertFalse(WeGamers.isPaused());
        assertTrue(GameThreadClient.getInstance().isActive());
    }

    @Test
    public void messagesQueuedWhilePausedReachTheEngineOnResume() {
        SandboxActivity activity = Engine.start();
        Engine.controller().pause();

        // The back key sends message 10011 while the app is paused; it is not delivered until
        // resume reactivates the game thread.
        activity.onBackPressed();
        Engine.settle();
        assertFalse(Engine.ids().contains(10011));

        Engine.controller().resume();
        Engine.settle();
        assertTrue(Engine.ids().contains(10011));
    }

    @Test
    public void pushTapStateIsReportedThenCleared() {
        // The launch intent carries push message m-1 with state "2". After reporting it, the
        // activity replaces the extras with "" and "0".
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("messageId", "m-1").putExtra("messageState", "2");
        SandboxActivity activity = Engine.start(launch);

        assertEquals("2", IGGMessageMarker.reportedStates().get("m-1"));
        assertEquals("", activity.getIntent().getStringExtra("messageId"));
        assertEquals("0", activity.getIntent().getStringExtra("messageState"));

        // A push message arrives while the game runs, and the player taps its notification.
        Engine.push("m-2", "Your crops are ready", null);
        Notification shown = Engine.notifications().getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertNull(Engine.tap(shown));
        // A tap on a notification shown while the game runs reports state "1", whereas the launch
        // case reported the intent's own "2".
        assertEquals("1", IGGMessageMarker.reportedStates().get("m-2"));
        assertEquals("", tap.getStringExtra("messageId"));
    }

    @Test
    public void backKeyAsksTheEngine() {
        SandboxActivity activity = Engine.start();

        activity.onBackPressed();
        Engine.settle();

        assertNotNull(Engine.last(10011, ClientMsgPb.MsgLocGameBackpressedReq.class));
        // The back key only sends request 10011; the activity does not finish by itself.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storagePermissionAnswerStartsTheSdkEvenWhenDenied() {
        Engine.start();
        Engine.send(20080, ClientMsgPb.MsgInitSdkReq.getDefaultInstance());
        Engine.settle();
        // The SDK init request 20080 alone does not send the server config 20057; that waits for
        // the permission answer.
        assertFalse(Engine.ids().contains(20057));

        // Even a denied answer sends 20057 with the game id and sets the device id.
        Engine.permit(SandboxActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, false);

        assertEquals("1051029902", Engine.last(20057, ClientMsgPb.MsgLocServreConfig.class).getMGameId());
        assertNotNull(ShadowGameEntry.deviceId);
    }

    @Test
    public void deviceIdPermissionRunsItsFollowUpAfterTheAnswerOrAtOnce() {
        SandboxActivity activity = Engine.start();
        List<String> ran = new ArrayList<>();

        activity.requestDeviceIdPermissions(() -> ran.add("answered"));
        // The follow-up waits for the answer to the permission request instead of running at once.
        assertTrue(ran.isEmpty());
        Engine.permit(SandboxActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, true);
        assertEquals(Arrays.asList("answered"), ran);

        // Granted now: nothing is asked.
        activity.requestDeviceIdPermissions(() -> ran.add("granted"));
        assertEquals(Arrays.asList("answered", "granted"), ran);
    }

    @Test
    public void otherPermissionAnswersReachTheFunctionHandlers() {
        SandboxActivity activity = Engine.start();

        // Two denied answers with other request codes, one for contacts and one for storage, each
        // come back as their own failure message: 20059 with failure and 20084 with Refuse.
        activity.onRequestPermissionsResult(10001, new String[]{android.Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(100001, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Engine.settle();

        assertFalse(Engine.last(20059, ClientMsgPb.MsgLocRegisterFriendsRes.class).getMIsSuccess());
        assertEquals(ClientMsgPb.MsgLocUploadLogFileRes.Result.Refuse, Engine.last(20084, ClientMsgPb.MsgLocUploadLogFileRes.class).getResult());
    }

    @Test
    public void destroyShutsTheCommunityAndEndsTheGameThread() throws Exception {
        Engine.start();
        GameThreadClient gameThread = GameThreadClient.getInstance();

        // Stopping runs the destroy path, where ActivityBase.onDestroy quits the game thread. join
        // waits up to one second for the thread to end before isAlive is checked.
        Engine.stop();
        gameThread.join(1000);

        assertTrue(WeGamers.isShut());
        assertFalse(gameThread.isAlive());
    }
}
