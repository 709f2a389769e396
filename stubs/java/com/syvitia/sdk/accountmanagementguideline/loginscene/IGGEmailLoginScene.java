// Stand-in for the IGG SDK's email login scene (the maker's SDK is not served here). An email
// account is the one the email is bound to, with its password.
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

public class IGGEmailLoginScene {

    private static final String CODE_USE = "login";

    public interface IGGEmailLoginCheckListener {
        void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String iggId);
    }

    public interface IGGEmailPasswodLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    public interface IGGEmailCreateAndLoginListener {
        void onComplete(IGGException exception, IGGSession session);
    }

    public interface IGGSendEmailVerificationCodeListener {
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult);
    }

    public void checkCandidate(String email, final IGGEmailLoginCheckListener listener) {
        final AccountStore.Account owner = AccountStore.get().findByEmail(email);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(IGGException.noneException(), IGGAccountEmailAuthentication.candidateState(owner), owner == null ? "" : owner.iggId);
            }
        });
    }

    /**
     * Logs in to the account of the email; an unknown email or a wrong password fails alike.
     */
    public void login(String email, String password, final IGGEmailPasswodLoginListener listener) {
        AccountStore.Account owner = AccountStore.get().findByEmail(email);
        final IGGSession session = owner != null && owner.password.equals(password) ? AccountStore.get().login(owner, IGGLoginType.Email, "") : null;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    listener.onComplete(AccountStore.error(AccountStore.WRONG_PASSWORD), null);
                } else {
                    listener.onComplete(IGGException.noneException(), session);
                }
            }
        });
    }

    /**
     * Logs in to the account of the email, made with this password when the email has none.
     */
    public void login(String email, String password, final IGGEmailCreateAndLoginListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account owner = store.findByEmail(email);
        if (owner == null) {
            owner = createEmailAccount(email, password);
        }
        final IGGSession session = owner.password.equals(password) ? store.login(owner, IGGLoginType.Email, "") : null;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    listener.onComplete(AccountStore.error(AccountStore.WRONG_PASSWORD), null);
                } else {
                    listener.onComplete(IGGException.noneException(), session);
                }
            }
        });
    }

    /**
     * With the code sent to the email, logs in to its account, made when the email has none;
     * the password becomes the account's password.
     */
    public void createAndLogin(String email, String password, String verificationCode, final IGGEmailCreateAndLoginListener listener) {
        AccountStore store = AccountStore.get();
        IGGSession loggedIn = null;
        if (store.checkCode(CODE_USE, email, verificationCode)) {
            AccountStore.Account owner = store.findByEmail(email);
            if (owner == null) {
                owner = createEmailAccount(email, password);
            }
            owner.password = password;
            loggedIn = store.login(owner, IGGLoginType.Email, "");
        }
        final IGGSession session = loggedIn;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    listener.onComplete(AccountStore.error(AccountStore.WRONG_VERIFICATION_CODE), null);
                } else {
                    listener.onComplete(IGGException.noneException(), session);
                }
            }
        });
    }

    public void sendVerificationCode(String email, final IGGSendEmailVerificationCodeListener listener) {
        final String code = AccountStore.get().sendCode(CODE_USE, email);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (code == null) {
                    listener.onComplete(AccountStore.error(AccountStore.EMAIL_LIMIT), null);
                } else {
                    listener.onComplete(IGGException.noneException(), new IGGEmailVerficationCodeSenderResult(AccountStore.CODE_COUNTDOWN));
                }
            }
        });
    }

    private static AccountStore.Account createEmailAccount(String email, String password) {
        AccountStore.Account account = AccountStore.get().create();
        account.bind(IGGLoginType.Email.getTypeName(), email, email);
        account.password = password;
        return account;
    }
}
