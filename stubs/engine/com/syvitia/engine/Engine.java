// Stand-in for the native game (libapp_sandbox.so) under Robolectric: it receives every message
// the app sends, delivers messages to the app through MsgMgr's native entry, and plays the player
// and the phone.
package com.syvitia.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.TextFormat;
import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.IggFirebaseMessagingService;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Engine {

    /** A message that reached the engine. */
    public static final class Received {
        public final int id;
        public final byte[] data;

        Received(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    /** The message type of each id that the app sends, for decoding. */
    private static final Map<Integer, Class<?>> TYPES = new HashMap<>();

    static {
        TYPES.put(10003, ClientMsgPb.MsgLocPlatformResponseSession.class);
        TYPES.put(10004, ClientMsgPb.MsgLocForeBackgroundEvent.class);
        TYPES.put(10005, ClientMsgPb.MsgLocPlatformReponseBind.class);
        TYPES.put(10006, ClientMsgPb.MsgLocSessionSwitch.class);
        TYPES.put(10008, ClientMsgPb.MsgLocRealNameStateResponse.class);
        TYPES.put(10010, ClientMsgPb.MsgLocPaymentResponse.class);
        TYPES.put(10011, ClientMsgPb.MsgLocGameBackpressedReq.class);
        TYPES.put(20007, ClientMsgPb.MsgChatTranRes.class);
        TYPES.put(20009, ClientMsgPb.MsgBindMailRes.class);
        TYPES.put(20011, ClientMsgPb.MsgGetBindMailVerificationRes.class);
        TYPES.put(20013, ClientMsgPb.MsgUsePwdAndValityBindMailRes.class);
        TYPES.put(20017, ClientMsgPb.MsgSwitchMailRes.class);
        TYPES.put(20019, ClientMsgPb.MsgUsePwdLoginMailRes.class);
        TYPES.put(20021, ClientMsgPb.MsgMailUsePwdAndValityLoginRes.class);
        TYPES.put(20023, ClientMsgPb.MsgModifMailPwdRes.class);
        TYPES.put(20025, ClientMsgPb.MsgResetMailPwdRes.class);
        TYPES.put(20027, ClientMsgPb.MsgGetResetMailValityRes.class);
        TYPES.put(20029, ClientMsgPb.MsgGetSwitchMailValityRes.class);
        TYPES.put(20030, ClientMsgPb.MsgAccountInfo.class);
        TYPES.put(20051, ClientMsgPb.MsgShopList.class);
        TYPES.put(20057, ClientMsgPb.MsgLocServreConfig.class);
        TYPES.put(20059, ClientMsgPb.MsgLocRegisterFriendsRes.class);
        TYPES.put(20061, ClientMsgPb.MsgLocSuggestFriendsRes.class);
        TYPES.put(20065, ClientMsgPb.MsgWatchAdmobRes.class);
        TYPES.put(20067, ClientMsgPb.MsgAgreementStatusRes.class);
        TYPES.put(20069, ClientMsgPb.MsgAgreementListRes.class);
        TYPES.put(20082, ClientMsgPb.MsgLocShareRes.class);
        TYPES.put(20084, ClientMsgPb.MsgLocUploadLogFileRes.class);
        TYPES.put(20086, ClientMsgPb.MsgLocOpenEmailResponse.class);
    }

    private static final long FRAME_MILLIS = 16;

    private static Properties s_config;
    private static final List<Received> s_received = new ArrayList<>();
    private static final ArrayDeque<Received> s_inbox = new ArrayDeque<>();
    private static long s_steps = 0;
    private static ActivityController<SandboxActivity> s_controller;

    private Engine() {
    }

    /** The phone ranks the app's process as Android does: in front while its activity is resumed. */
    private static final Application.ActivityLifecycleCallbacks PROCESS_RANK = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { rank(RunningAppProcessInfo.IMPORTANCE_FOREGROUND); }
        @Override public void onActivityPaused(Activity activity) { rank(RunningAppProcessInfo.IMPORTANCE_VISIBLE); }
        @Override public void onActivityStopped(Activity activity) { rank(RunningAppProcessInfo.IMPORTANCE_CACHED); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    private static void rank(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A value of engine.properties, or of the -D system property of the same name. */
    static synchronized String config(String key) {
        if (s_config == null) {
            s_config = new Properties();
            try (InputStream in = Engine.class.getResourceAsStream("/engine.properties")) {
                s_config.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("engine.properties", e);
            }
        }
        return System.getProperty(key, s_config.getProperty(key));
    }

    /** One frame of the game: delivers what the engine sent since the last step. */
    static void step() {
        List<Received> outgoing = new ArrayList<>();
        synchronized (Engine.class) {
            outgoing.addAll(s_inbox);
            s_inbox.clear();
        }
        for (Received message : outgoing) {
            MsgMgr.onRecvMessage(message.id, message.data);
        }
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (Engine.class) {
            s_steps++;
            Engine.class.notifyAll();
        }
    }

    static void receive(int id, byte[] data) {
        synchronized (Engine.class) {
            s_received.add(new Received(id, data));
        }
        System.out.println("engine <- " + id + " " + decode(id, data));
    }

    /** The engine sends a message to the app; the game delivers it on its next step. */
    public static synchronized void send(int id, MessageLite message) {
        s_inbox.add(new Received(id, message.toByteArray()));
    }

    /** Sends a message given as its type name in ClientMsgPb and its text-format body. */
    public static void send(int id, String type, String body) throws Exception {
        Class<?> messageClass = Class.forName(ClientMsgPb.class.getName() + "$" + type);
        Message.Builder builder = (Message.Builder) messageClass.getMethod("newBuilder").invoke(null);
        TextFormat.merge(body, builder);
        send(id, builder.build());
    }

    /** Every message that reached the engine since the start, in order. */
    public static synchronized List<Received> received() {
        return new ArrayList<>(s_received);
    }

    /** The ids that reached the engine since the start, in order. */
    public static synchronized List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Received message : s_received) {
            ids.add(message.id);
        }
        return ids;
    }

    /** Every message with that id that reached the engine, decoded as the given type. */
    public static <T> List<T> all(int id, Class<T> type) {
        List<T> messages = new ArrayList<>();
        for (Received message : received()) {
            if (message.id == id) {
                messages.add(type.cast(parse(type, message.data)));
            }
        }
        return messages;
    }

    /** The last message with that id that reached the engine, or null. */
    public static <T> T last(int id, Class<T> type) {
        List<T> messages = all(id, type);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public static String decode(int id, byte[] data) {
        Class<?> type = TYPES.get(id);
        if (type == null) {
            return "(" + data.length + " bytes)";
        }
        return type.getSimpleName() + " { " + TextFormat.printer().emittingSingleLine(true).escapingNonAscii(false).printToString((Message) parse(type, data)) + "}";
    }

    private static Object parse(Class<?> type, byte[] data) {
        try {
            return type.getMethod("parseFrom", byte[].class).invoke(null, (Object) data);
        } catch (Exception e) {
            throw new IllegalStateException("cannot decode " + type.getSimpleName(), e);
        }
    }

    /** Starts SandboxActivity (created, started and resumed) with a fresh engine. */
    public static SandboxActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts SandboxActivity with the given launch intent. */
    public static SandboxActivity start(Intent intent) {
        synchronized (Engine.class) {
            s_received.clear();
            s_inbox.clear();
        }
        ShadowGameEntry.reset();
        // The device has its shared storage, where the OBB folder lives, and its contacts.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        ContactsProvider.CONTACTS.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        rank(RunningAppProcessInfo.IMPORTANCE_CACHED);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(PROCESS_RANK);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(PROCESS_RANK);
        s_controller = Robolectric.buildActivity(SandboxActivity.class, intent).setup();
        settle();
        return s_controller.get();
    }

    /** Ends the activity, which quits its game thread. */
    public static void stop() {
        if (s_controller != null) {
            s_controller.pause().stop().destroy();
            s_controller = null;
        }
    }

    public static ActivityController<SandboxActivity> controller() {
        return s_controller;
    }

    /**
     * Lets the app run until it is quiet: the main looper (with its delayed tasks) and the game
     * thread run until no message reaches the engine for a few frames.
     */
    public static void settle() {
        int quiet = 0;
        int count = -1;
        for (int round = 0; round < 100 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waitSteps(2);
            shadowOf(Looper.getMainLooper()).idle();
            int now = received().size();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            quiet = (now == count && idle) ? quiet + 1 : 0;
            count = now;
        }
    }

    private static void waitSteps(int steps) {
        long deadline = System.currentTimeMillis() + 20 * FRAME_MILLIS;
        synchronized (Engine.class) {
            long target = s_steps + steps;
            while (s_steps < target && System.currentTimeMillis() < deadline) {
                try {
                    Engine.class.wait(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The player presses a button of the dialog on screen. */
    public static void click(boolean positive) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog on screen");
        }
        dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** An activity that the app started returns. */
    public static void result(int requestCode, boolean ok, Intent data) {
        ReflectionHelpers.callInstanceMethod(s_controller.get(), "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, ok ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, data));
        settle();
    }

    /** The player answers the last permission request with that code. */
    public static void permit(int requestCode, boolean granted) {
        SandboxActivity activity = s_controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request.requestCode != requestCode) {
            throw new IllegalStateException("no permission request " + requestCode);
        }
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        // Delivered as Android does, which also ends the pending request so that the app may ask again.
        Intent answer = new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** A contact with its phone numbers is added to the phone. */
    public static void contact(String name, String... numbers) {
        List<String> contact = new ArrayList<>(Arrays.asList(numbers));
        contact.add(0, name);
        ContactsProvider.CONTACTS.add(contact.toArray(new String[0]));
    }

    /** The phone's alarm manager. */
    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The phone's notification manager. */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Time passes on the phone, and each alarm that falls due goes off, in the order of their times. */
    public static void passTime(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = alarms();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        scheduled.sort(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs));
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            long now = alarm.getType() <= AlarmManager.RTC ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
            }
        }
        settle();
    }

    /** The push service delivers a message (with a button URL, or null) to the app's push service. */
    public static void push(String messageId, String text, String url) {
        Intent message = new Intent().putExtra("messageId", messageId).putExtra("message", text).putExtra("url", url);
        Robolectric.buildService(IggFirebaseMessagingService.class, message).create().startCommand(0, 1);
        settle();
    }

    /**
     * The player taps the notification. Its intent reaches the running game; any other intent
     * (a URL, or the game when it is not running) is returned for the phone to start.
     */
    public static Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        boolean game = intent.getComponent() != null && intent.getComponent().getClassName().equals(SandboxActivity.class.getName());
        if (!game || s_controller == null) {
            return intent;
        }
        s_controller.newIntent(intent);
        settle();
        return null;
    }
}
