// Stand-in for the IGG SDK's real-name verification (the maker's SDK is not served here).
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult.State;

/**
 * The real-name state is kept on the local account of the current session.
 */
public class IGGRealNameVerification {

    /**
     * Shows the verification dialog; Verify marks the current account as verified. Either button
     * closes the dialog and tells the listener.
     */
    public void showPanel(final Activity activity, final IGGVerificationPanelListener listener) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                showDialog(activity, listener);
            }
        });
    }

    public void requestState(final IGGVerificationStateListener listener) {
        AccountStore.Account account = AccountStore.get().current();
        final IGGRealNameVerificationResult result = account == null ? null : new IGGRealNameVerificationResult(state(account.realNameState), false);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onResult(IGGException.exception("120201", "3000"), null);
                } else {
                    listener.onResult(IGGException.noneException(), result);
                }
            }
        });
    }

    private static State state(int ordinal) {
        State[] states = State.values();
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : State.UNKNOWN;
    }

    private static void showDialog(Activity activity, final IGGVerificationPanelListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Real-name verification")
                .setMessage("Please verify your real name to keep playing.")
                .setCancelable(false)
                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountStore.Account account = AccountStore.get().current();
                        if (account != null) {
                            account.realNameState = State.AUTHORIZED.ordinal();
                        }
                        close(dialog, listener);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(dialog, listener);
                    }
                })
                .show();
    }

    private static void close(DialogInterface dialog, final IGGVerificationPanelListener listener) {
        dialog.dismiss();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onClose();
            }
        });
    }
}
