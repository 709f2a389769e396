// Stand-in for the device and the native game at start: runs SandboxActivity under Robolectric
// and plays the engine and the player from the script file named by -Dscript (optional).
package com.syvitia.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.bzbee.app_sandbox.SandboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Script lines: "<id> <MessageType> <text-format body>", "click positive|negative",
 * "result <requestCode> ok|cancel [key=value ...]", "permit <requestCode> granted|denied",
 * "pause", "resume", "back". Empty lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private SandboxActivity m_activity;
    private Dialog m_shownDialog;
    private int m_shownToasts;

    @Test
    public void run() throws Exception {
        System.out.println("== start");
        m_activity = Engine.start();
        report();
        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? new ArrayList<String>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== " + line);
            play(line);
            report();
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
            default:
                String[] message = line.split("\\s+", 3);
                Engine.send(Integer.parseInt(message[0]), message[1], message.length > 2 ? message[2] : "");
                Engine.settle();
                break;
        }
    }

    /** Prints the activities the app started, and the dialog and toasts it showed. */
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
