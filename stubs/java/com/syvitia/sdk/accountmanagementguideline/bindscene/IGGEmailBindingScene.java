// Stand-in for the IGG SDK's email binding scene (the maker's SDK is not served here). It binds an
// email and a password to the current account; the code is sent to the email checked last.
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGEmailBindingScene {

    private static final String CODE_USE = "bind";

    private static String s_checkedEmail = null;

    public interface IGGEmailBindingCheckingListener {
        void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String candidateIGGID);
    }

    public interface IGGEmailPasswordBindingListener {
        void onComplete(IGGException exception, String candidateIGGID);
    }

    public interface IGGEmailVerificationCodeBindingListener {
        void onComplete(IGGException exception, String candidateIGGID);
    }

    public interface IGGSendEmailVerificationCodeListener {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult);
    }

    public void checkCandidate(String email, final IGGEmailBindingCheckingListener listener) {
        s_checkedEmail = email;
        final AccountStore.Account owner = AccountStore.get().findByEmail(email);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(IGGException.noneException(), IGGAccountEmailAuthentication.candidateState(owner), owner == null ? "" : owner.iggId);
            }
        });
    }

    /**
     * Success answers "". An email bound already fails with the IGG id of its account.
     */
    public void bind(String email, String password, final IGGEmailPasswordBindingListener listener) {
        final String[] candidate = {""};
        final IGGException result = bindEmail(email, password, candidate);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result, candidate[0]);
            }
        });
    }

    /**
     * With the code sent to the email. Success answers the IGG id of the current account.
     */
    public void bind(String email, String password, String verificationCode, final IGGEmailVerificationCodeBindingListener listener) {
        final String[] candidate = {""};
        final IGGException result;
        if (!AccountStore.get().checkCode(CODE_USE, email, verificationCode)) {
            result = AccountStore.error(AccountStore.WRONG_VERIFICATION_CODE);
        } else {
            result = bindEmail(email, password, candidate);
            if (result.isNone()) {
                candidate[0] = AccountStore.get().current().iggId;
            }
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result, candidate[0]);
            }
        });
    }

    public void sendVerificationCode(final IGGSendEmailVerificationCodeListener listener) {
        final String email = s_checkedEmail;
        final String code = email == null ? null : AccountStore.get().sendCode(CODE_USE, email);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (email == null) {
                    listener.onComplete(AccountStore.error(AccountStore.EMAIL_NOT_BOUND), null);
                } else if (code == null) {
                    listener.onComplete(AccountStore.error(AccountStore.EMAIL_LIMIT), null);
                } else {
                    listener.onComplete(IGGException.noneException(), new IGGEmailVerficationCodeSenderResult(AccountStore.CODE_COUNTDOWN));
                }
            }
        });
    }

    private static IGGException bindEmail(String email, String password, String[] candidate) {
        AccountStore store = AccountStore.get();
        AccountStore.Account current = store.current();
        AccountStore.Account owner = store.findByEmail(email);
        if (current == null) {
            return AccountStore.error(AccountStore.NO_SESSION);
        }
        if (owner != null) {
            candidate[0] = owner.iggId;
            return AccountStore.error(AccountStore.EMAIL_BOUND);
        }
        if (!current.email().isEmpty()) {
            return AccountStore.error(AccountStore.EMAIL_BOUND);
        }
        current.bind(IGGLoginType.Email.getTypeName(), email, email);
        current.password = password;
        return IGGException.noneException();
    }
}
