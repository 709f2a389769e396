// Stand-in for the IGG SDK's email password scene (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGEmailPasswordResetScene {

    private static final String CODE_USE = "reset";

    public interface IGGEmailResetPasswordListener {
        void onComplete(IGGException exception);
    }

    public interface IGGEmailUpdatePasswordListener {
        void onComplete(IGGException exception);
    }

    public interface IGGSendVerificationCodeListener {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult);
    }

    /**
     * With the code sent to the email, its account's password becomes the given one.
     */
    public void reset(String email, String password, String verificationCode, IGGEmailResetPasswordListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account owner = store.findByEmail(email);
        IGGException result;
        if (owner == null) {
            result = AccountStore.error(AccountStore.EMAIL_NOT_BOUND);
        } else if (!store.checkCode(CODE_USE, email, verificationCode)) {
            result = AccountStore.error(AccountStore.WRONG_VERIFICATION_CODE);
        } else {
            owner.password = password;
            result = IGGException.noneException();
        }
        post(listener, result);
    }

    /**
     * Changes the password of the current account's email.
     */
    public void reset(String currentPassword, String password, IGGEmailUpdatePasswordListener listener) {
        AccountStore.Account current = AccountStore.get().current();
        IGGException result;
        if (current == null || current.email().isEmpty()) {
            result = AccountStore.error(AccountStore.NO_SESSION);
        } else if (!current.password.equals(currentPassword)) {
            result = AccountStore.error(AccountStore.CURRENT_PASSWORD_INCORRECT);
        } else if (current.password.equals(password)) {
            result = AccountStore.error(AccountStore.SAME_PASSWORD);
        } else {
            current.password = password;
            result = IGGException.noneException();
        }
        final IGGException outcome = result;
        final IGGEmailUpdatePasswordListener callback = listener;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(outcome);
            }
        });
    }

    public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener) {
        AccountStore store = AccountStore.get();
        final boolean bound = store.findByEmail(email) != null;
        final String code = bound ? store.sendCode(CODE_USE, email) : null;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onComplete(AccountStore.error(AccountStore.EMAIL_NOT_BOUND), null);
                } else if (code == null) {
                    listener.onComplete(AccountStore.error(AccountStore.EMAIL_LIMIT), null);
                } else {
                    listener.onComplete(IGGException.noneException(), new IGGEmailVerficationCodeSenderResult(AccountStore.CODE_COUNTDOWN));
                }
            }
        });
    }

    private static void post(final IGGEmailResetPasswordListener listener, final IGGException result) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }
}
