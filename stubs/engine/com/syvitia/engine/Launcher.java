// Stand-in for the device and the native game at start: runs SandboxActivity under Robolectric
// and plays the engine, the player and the phone from the script file named by -Dscript (optional),
// read one line at a time as it plays, so that it may be a named pipe.
package com.syvitia.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.push.IGGMessageMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Script lines: "<id> <MessageType> <text-format body>", "click positive|negative",
 * "result <requestCode> ok|cancel [key=value ...]", "permit <requestCode> granted|denied",
 * "pause", "resume", "back", "contact <name> <number> [<number> ...]", "wait <seconds>",
 * "push <messageId> <text> [<url>]", "tap", "expire". Empty lines and lines starting with # are
 * skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private SandboxActivity m_activity;
    private Dialog m_shownDialog;
    private int m_shownToasts;
    private final Set<Notification> m_shownNotifications = new HashSet<>();
    private Notification m_lastNotification;
    private Map<String, String> m_reportedStates = new HashMap<>();

    @Test
    public void run() throws Exception {
        System.out.println("== start");
        m_activity = Engine.start();
        report();
        String script = System.getProperty("script", "");
        if (!script.isEmpty()) {
            try (BufferedReader lines = Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8)) {
                String line;
                while ((line = lines.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("== " + line);
                    play(line);
                    report();
                }
            }
        }
        Engine.stop();
    }

    private void play(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "click":
                Engine.click("positive".equals(words[1]));
                break;
            case "result":
                Intent data = new Intent();
                for (int i = 3; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                }
                Engine.result(Integer.parseInt(words[1]), "ok".equals(words[2]), data);
                break;
            case "permit":
                Engine.permit(Integer.parseInt(words[1]), "granted".equals(words[2]));
                break;
            case "pause":
                Engine.controller().pause();
                Engine.settle();
                break;
            case "resume":
                Engine.controller().resume();
                Engine.settle();
                break;
            case "back":
                m_activity.onBackPressed();
                Engine.settle();
                break;
            case "contact":
                Engine.contact(words[1], Arrays.copyOfRange(words, 2, words.length));
                break;
            case "wait":
                Engine.passTime(Long.parseLong(words[1]));
                break;
            case "push":
                // The text runs to the end of the line, or to a last word that is a URL.
                boolean url = words.length > 3 && words[words.length - 1].contains("://");
                String text = String.join(" ", Arrays.copyOfRange(words, 2, url ? words.length - 1 : words.length));
                Engine.push(words[1], text, url ? words[words.length - 1] : null);
                break;
            case "tap":
                Intent opened = Engine.tap(m_lastNotification);
                if (opened != null) {
                    System.out.println("app started " + describe(opened));
                }
                break;
            case "expire":
                IGGLogin.sharedInstance().expireCurrentSession();
                Engine.settle();
                break;
            default:
                String[] message = line.split("\\s+", 3);
                Engine.send(Integer.parseInt(message[0]), message[1], message.length > 2 ? message[2] : "");
                Engine.settle();
                break;
        }
    }

    /**
     * Prints the activities the app started, the dialog and toasts it showed, the notifications
     * posted and the push message states reported.
     */
    private void report() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(m_activity).getNextStartedActivityForResult()) != null) {
            String forResult = started.requestCode >= 0 ? " (for result " + started.requestCode + ")" : "";
            System.out.println("app started " + describe(started.intent) + forResult);
        }
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog != m_shownDialog && dialog.isShowing()) {
            m_shownDialog = dialog;
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
            System.out.println("app shows dialog: " + shadowOf(dialog).getTitle() + " / " + message);
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > m_shownToasts) {
            System.out.println("app shows toast: " + ShadowToast.getTextOfLatestToast());
        }
        m_shownToasts = toasts;
        for (Notification notification : Engine.notifications().getAllNotifications()) {
            if (m_shownNotifications.add(notification)) {
                m_lastNotification = notification;
                System.out.println("phone shows notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        Map<String, String> states = IGGMessageMarker.reportedStates();
        for (Map.Entry<String, String> state : states.entrySet()) {
            if (!state.getValue().equals(m_reportedStates.get(state.getKey()))) {
                System.out.println("IGGMessageMarker reports message " + state.getKey() + " state " + state.getValue());
            }
        }
        m_reportedStates = states;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) {
                    value = "[" + describe((Intent) value) + "]";
                } else if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                }
                text.append(' ').append(key).append('=').append(value);
            }
        }
        return text.toString();
    }
}
