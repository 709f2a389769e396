// Part of the IGG SDK stand-in: the local account store that takes the place of the IGG account
// server. Accounts live as long as the application object they were made for.
package com.syvitia.sdk.internal;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountStore {

    private static final String TAG = "IGGAccountStore";

    /** SDK code of an account error; the underlying codes below are the account server's. */
    public static final String SDK_ACCOUNT_ERROR = "110401";
    public static final String NO_SESSION = "3000";
    public static final String WRONG_PASSWORD = "43201";
    public static final String EMAIL_BOUND = "25201";
    public static final String WRONG_VERIFICATION_CODE = "25202";
    public static final String EMAIL_NOT_BOUND = "25203";
    public static final String EMAIL_LIMIT = "80213";
    public static final String CURRENT_PASSWORD_INCORRECT = "63202";
    public static final String SAME_PASSWORD = "63204";
    public static final String ACCOUNT_NOT_FOUND = "43401";
    public static final String ACCOUNT_EXISTS = "43402";

    /** Seconds before a new verification code may be sent to the same email for the same use. */
    public static final int CODE_COUNTDOWN = 60;

    public static final class Binding {
        public final String type;
        public final String key;
        public final String displayName;

        Binding(String type, String key, String displayName) {
            this.type = type;
            this.key = key;
            this.displayName = displayName;
        }
    }

    public static final class Account {
        public final String iggId;
        public final String gameId;
        public final List<Binding> bindings = new ArrayList<>();
        public String password = "";
        /** Ordinal of IGGRealNameVerificationResult.State. */
        public int realNameState = 1;
        public final Set<Integer> signedAgreements = new HashSet<>();
        public final Set<String> contactPhones = new HashSet<>();

        Account(String iggId, String gameId) {
            this.iggId = iggId;
            this.gameId = gameId;
        }

        public String nickname() {
            return "Player" + iggId;
        }

        public Binding binding(String type) {
            for (Binding binding : bindings) {
                if (binding.type.equals(type)) {
                    return binding;
                }
            }
            return null;
        }

        public void bind(String type, String key, String displayName) {
            bindings.add(new Binding(type, key, displayName));
        }

        public String email() {
            Binding binding = binding(IGGLoginType.Email.getTypeName());
            return binding == null ? "" : binding.key;
        }
    }

    private static final class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private final SecureRandom m_random = new SecureRandom();
    private final Map<String, Account> m_accounts = new LinkedHashMap<>();
    private final Map<String, Code> m_codes = new HashMap<>();
    private int m_nextIggId = 100000001;
    private IGGSession m_lastSession = null;

    public static AccountStore get() {
        return IGGSDK.sharedInstance().accountStore();
    }

    public synchronized Account create() {
        Account account = new Account(String.valueOf(m_nextIggId++), IGGSDK.sharedInstance().getGameId());
        m_accounts.put(account.iggId, account);
        return account;
    }

    public synchronized Account find(String iggId) {
        return m_accounts.get(iggId);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(m_accounts.values());
    }

    /**
     * The account that holds the binding of that type and key, or null.
     */
    public synchronized Account findByBinding(String type, String key) {
        for (Account account : m_accounts.values()) {
            for (Binding binding : account.bindings) {
                if (binding.type.equals(type) && binding.key.equals(key)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * The account that the email is bound to, or null.
     */
    public Account findByEmail(String email) {
        return findByBinding(IGGLoginType.Email.getTypeName(), email);
    }

    public static IGGException error(String underlyingCode) {
        return IGGException.exception(SDK_ACCOUNT_ERROR, underlyingCode);
    }

    /**
     * The account of the current valid session, or null.
     */
    public synchronized Account current() {
        IGGSession session = IGGSession.currentSession;
        return session.isValid() ? m_accounts.get(session.getIGGId()) : null;
    }

    /**
     * Starts a session of the account and makes it the current and the remembered one.
     */
    public synchronized IGGSession login(Account account, IGGLoginType loginType, String key) {
        Binding binding = account.binding(loginType.getTypeName());
        String displayName = binding == null ? "" : binding.displayName;
        IGGSession session = IGGSession.create(account, loginType, Long.toHexString(m_random.nextLong()), key, displayName);
        IGGSession.currentSession = session;
        m_lastSession = session;
        return session;
    }

    /**
     * The session that the last login started, or null.
     */
    public synchronized IGGSession lastSession() {
        return m_lastSession;
    }

    public synchronized void forgetLastSession() {
        m_lastSession = null;
    }

    /**
     * Makes a six-digit code for that use of the email and logs it, so the player can type it.
     * Returns null while the countdown of the code sent before is running.
     */
    public synchronized String sendCode(String use, String email) {
        Code previous = m_codes.get(use + ":" + email);
        long now = System.currentTimeMillis();
        if (previous != null && now - previous.sentAt < CODE_COUNTDOWN * 1000L) {
            return null;
        }
        String value = String.format("%06d", m_random.nextInt(1000000));
        m_codes.put(use + ":" + email, new Code(value, now));
        Log.i(TAG, "verification code for " + use + " of " + email + ": " + value);
        return value;
    }

    /**
     * Whether the code is the one sent for that use of the email. A code works once.
     */
    public synchronized boolean checkCode(String use, String email, String value) {
        Code code = m_codes.get(use + ":" + email);
        if (code == null || code.value.isEmpty() || !code.value.equals(value)) {
            return false;
        }
        m_codes.put(use + ":" + email, new Code("", code.sentAt));
        return true;
    }
}
