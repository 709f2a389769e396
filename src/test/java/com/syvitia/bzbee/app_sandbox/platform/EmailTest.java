/*
 * Exercises the email account messages: each helper sends a request id and returns the last
 * recorded reply of its paired id, and code reads verification codes back from the account store's
 * log lines, so a test can request a code and then use it. Tests start Engine, run init with
 * permission 100 granted, then create, bind, log in, reset or change passwords, asserting result
 * enums, numeric error codes and the number of 10003 session replies. The session count is the
 * main check that a refused login sent no session.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.MessageLite;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.bindMailRes;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.errorMailRes;
import com.syvitia.engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The email messages of EmailLoginHandler, and 10001 EMAIL through AccountHandler. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @After
    public void tearDown() {
        // Each test starts Engine itself, so it is stopped after every test.
        Engine.stop();
    }

    private static void send(int id, MessageLite message) {
        Engine.send(id, message);
        Engine.settle();
    }

    /**
     * Unlike the helper in AccountTest this does not start Engine; callers start it first.
     */
    private static void initSdk() {
        send(20080, ClientMsgPb.MsgInitSdkReq.getDefaultInstance());
        Engine.permit(100, true);
    }

    /** Starts, initialises the SDK and logs in as guest; returns the guest's IGG id. */
    private static String startAsGuest() {
        // An auto login straight after init gives a guest session, which the bind tests need as
        // the account to bind to.
        Engine.start();
        initSdk();
        send(10000, ClientMsgPb.MsgLocPlatformAutoLogin.getDefaultInstance());
        ClientMsgPb.MsgLocPlatformResponseSession session = lastSession();
        assertEquals(LOGIN_RESULT.RESULT_OK, session.getMEresult());
        assertEquals(ClientMsgPb.PlatFormType.GUEST, session.getEPlatform());
        return session.getMIggId();
    }

    private static ClientMsgPb.MsgLocPlatformResponseSession lastSession() {
        return Engine.last(10003, ClientMsgPb.MsgLocPlatformResponseSession.class);
    }

    /**
     * Counts every 10003, failed or not; refused email logins answer on 20019 instead and leave
     * this count unchanged.
     */
    private static int sessions() {
        return Engine.all(10003, ClientMsgPb.MsgLocPlatformResponseSession.class).size();
    }

    /** The code the account store logged last for that use ("bind", "login", "reset") of the email. */
    private static String code(String use, String email) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IGGAccountStore");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String line = logs.get(i).msg;
            if (line.startsWith("verification code for " + use + " of " + email + ":")) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no " + use + " code for " + email);
    }

    private static ClientMsgPb.MsgBindMailRes checkForBind(String email) {
        send(20008, ClientMsgPb.MsgBindMailReq.newBuilder().setMail(email).build());
        return Engine.last(20009, ClientMsgPb.MsgBindMailRes.class);
    }

    private static ClientMsgPb.MsgUsePwdAndValityBindMailRes bind(String email, String pwd, String code) {
        send(20012, ClientMsgPb.MsgUsePwdAndValityBindMailReq.newBuilder().setMail(email).setPwd(pwd).setVality(code).build());
        return Engine.last(20013, ClientMsgPb.MsgUsePwdAndValityBindMailRes.class);
    }

    private static ClientMsgPb.MsgGetBindMailVerificationRes sendBindCode(String email) {
        send(20010, ClientMsgPb.MsgGetBindMailVerificationReq.newBuilder().setMail(email).build());
        return Engine.last(20011, ClientMsgPb.MsgGetBindMailVerificationRes.class);
    }

    private static ClientMsgPb.MsgSwitchMailRes checkForLogin(String email) {
        send(20016, ClientMsgPb.MsgSwitchMailReq.newBuilder().setMail(email).build());
        return Engine.last(20017, ClientMsgPb.MsgSwitchMailRes.class);
    }

    /**
     * haveBind 0 lets an unknown email be created (see createEmailAccount) and 1 logs into an
     * existing one; a wrong password with 0 still sends no session.
     */
    private static void loginWithPwd(String email, String pwd, int haveBind) {
        send(20018, ClientMsgPb.MsgUsePwdLoginMailReq.newBuilder().setMail(email).setPwd(pwd).setHaveBind(haveBind).build());
    }

    private static void loginWithCode(String email, String pwd, String code) {
        send(20020, ClientMsgPb.MsgMailUsePwdAndValityLoginReq.newBuilder().setMail(email).setPwd(pwd).setVality(code).build());
    }

    private static ClientMsgPb.MsgUsePwdLoginMailRes loginError() {
        return Engine.last(20019, ClientMsgPb.MsgUsePwdLoginMailRes.class);
    }

    private static ClientMsgPb.MsgGetSwitchMailValityRes sendLoginCode(String email) {
        // The login code request reuses MsgGetBindMailVerificationReq on id 20028 and is answered
        // on 20029.
        send(20028, ClientMsgPb.MsgGetBindMailVerificationReq.newBuilder().setMail(email).build());
        return Engine.last(20029, ClientMsgPb.MsgGetSwitchMailValityRes.class);
    }

    private static ClientMsgPb.MsgResetMailPwdRes reset(String email, String pwd, String code) {
        send(20024, ClientMsgPb.MsgResetMailPwdReq.newBuilder().setMEmail(email).setPwd(pwd).setVality(code).build());
        return Engine.last(20025, ClientMsgPb.MsgResetMailPwdRes.class);
    }

    private static ClientMsgPb.MsgGetResetMailValityRes sendResetCode(String email) {
        send(20026, ClientMsgPb.MsgGetResetMailValityReq.newBuilder().setMail(email).build());
        return Engine.last(20027, ClientMsgPb.MsgGetResetMailValityRes.class);
    }

    private static ClientMsgPb.MsgModifMailPwdRes change(String email, String current, String next) {
        send(20022, ClientMsgPb.MsgModifMailPwdReq.newBuilder().setMail(email).setCurPwd(current).setNewPwd(next).build());
        return Engine.last(20023, ClientMsgPb.MsgModifMailPwdRes.class);
    }

    /** Creates the email account with a password login (haveBind 0); returns its IGG id. */
    private static String createEmailAccount(String email, String pwd) {
        // The session must be OK and carry the email before its id is returned.
        loginWithPwd(email, pwd, 0);
        assertEquals(LOGIN_RESULT.RESULT_OK, lastSession().getMEresult());
        assertEquals(email, lastSession().getMBindEmail());
        return lastSession().getMIggId();
    }

    /**
     * Arguments are the expected code, then the result, then the actual code: the result must be
     * error and the codes must match.
     */
    private static void assertError(int code, errorMailRes result, int errorCode) {
        assertEquals(errorMailRes.error, result);
        assertEquals(code, errorCode);
    }

    @Test
    public void emailLoginRequestAnswersEmailEmptyAlsoWhenParkedDuringInit() {
        Engine.start();
        send(20080, ClientMsgPb.MsgInitSdkReq.getDefaultInstance());
        ClientMsgPb.MsgLocPlatformRequestLogin email = ClientMsgPb.MsgLocPlatformRequestLogin.newBuilder().setEPlatform(ClientMsgPb.PlatFormType.EMAIL).build();
        // Parked while init waits for the storage answer; its second permission request is
        // answered at once (Android answers a request made while one is pending), so init ends
        // and replays the parked login.
        send(10001, email);
        // Config is sent and the held email login is run once, giving exactly one
        // RESULT_EMAIL_EMPTY reply.
        assertTrue(Engine.ids().contains(20057));
        assertEquals(1, sessions());
        assertEquals(LOGIN_RESULT.RESULT_EMAIL_EMPTY, lastSession().getMEresult());

        // Sent after init it is answered the same way, with an empty id.
        send(10001, email);
        assertEquals(2, sessions());
        assertEquals(LOGIN_RESULT.RESULT_EMAIL_EMPTY, lastSession().getMEresult());
        assertEquals("", lastSession().getMIggId());
    }

    @Test
    public void checkEmailForBindTellsFreeFromBound() {
        String guest = startAsGuest();
        // An empty code is accepted for this bind of the guest.
        assertEquals(errorMailRes.sccu, bind("ann.lee@example.com", "pw-ann", "").getResult());

        ClientMsgPb.MsgBindMailRes bound = checkForBind("ann.lee@example.com");
        assertEquals(bindMailRes.HAVE_BIND, bound.getResult());
        assertEquals("ann.lee@example.com", bound.getMEmail());
        assertEquals(guest, bound.getMIggId());

        ClientMsgPb.MsgBindMailRes free = checkForBind("bob-k@mail.example.org");
        assertEquals(bindMailRes.NO_BIND_ANDY, free.getResult());
        assertEquals("", free.getMIggId());

        // An empty email gives EMAIL_IS_EMPTY; ann.lee@example, with no dot after the @, gives
        // EMAIL_IS_INVALIDATE.
        assertEquals(bindMailRes.EMAIL_IS_EMPTY, checkForBind("").getResult());
        assertEquals(bindMailRes.EMAIL_IS_INVALIDATE, checkForBind("ann.lee@example").getResult());
    }

    @Test
    public void bindEmailWithPasswordMakesAnEmailLogin() {
        String guest = startAsGuest();
        // An empty email fails with -1; a code for an email no code was sent to fails with 25202.
        ClientMsgPb.MsgUsePwdAndValityBindMailRes empty = bind("", "pw-cid", "");
        assertError(-1, empty.getResult(), empty.getErrorCode());
        ClientMsgPb.MsgUsePwdAndValityBindMailRes wrongCode = bind("dee@example.net", "pw-dee", "123");
        assertError(25202, wrongCode.getResult(), wrongCode.getErrorCode());

        // With an empty code the bind succeeds and reports error code 0.
        ClientMsgPb.MsgUsePwdAndValityBindMailRes bound = bind("cid@example.com", "pw-cid", "");
        assertEquals(errorMailRes.sccu, bound.getResult());
        assertEquals("cid@example.com", bound.getMail());
        assertEquals(0, bound.getErrorCode());

        // The bound email then logs in with haveBind 1 to the guest's own id, now on the EMAIL
        // platform.
        loginWithPwd("cid@example.com", "pw-cid", 1);
        assertEquals(LOGIN_RESULT.RESULT_OK, lastSession().getMEresult());
        assertEquals(guest, lastSession().getMIggId());
        assertEquals(ClientMsgPb.PlatFormType.EMAIL, lastSession().getEPlatform());
        assertEquals("cid@example.com", lastSession().getMBindEmail());
    }

    @Test
    public void bindCodeGoesToTheCheckedEmailAndBinds() {
        String guest = startAsGuest();
        checkForBind("eva@example.com");
        // The first code after the check reports a countdown of 60; a second request within it
        // fails with 80213 and left time 0.
        ClientMsgPb.MsgGetBindMailVerificationRes sent = sendBindCode("eva@example.com");
        assertEquals(errorMailRes.sccu, sent.getResult());
        assertEquals("eva@example.com", sent.getMail());
        assertEquals(60, sent.getLeftTime());
        ClientMsgPb.MsgGetBindMailVerificationRes again = sendBindCode("eva@example.com");
        assertError(80213, again.getResult(), again.getErrorCode());
        assertEquals(0, again.getLeftTime());

        checkForBind("fin@example.org");
        assertEquals(errorMailRes.sccu, sendBindCode("fin@example.org").getResult());
        // A malformed email fails with -2 even with the right code.
        ClientMsgPb.MsgUsePwdAndValityBindMailRes malformed = bind("fin@", "pw-fin", code("bind", "fin@example.org"));
        assertError(-2, malformed.getResult(), malformed.getErrorCode());
        // The right code binds, after which the check answers HAVE_BIND with the guest's id.
        ClientMsgPb.MsgUsePwdAndValityBindMailRes bound = bind("fin@example.org", "pw-fin", code("bind", "fin@example.org"));
        assertEquals(errorMailRes.sccu, bound.getResult());
        assertEquals(bindMailRes.HAVE_BIND, checkForBind("fin@example.org").getResult());
        assertEquals(guest, checkForBind("fin@example.org").getMIggId());
    }

    @Test
    public void checkEmailForLoginNamesTheOwner() {
        Engine.start();
        initSdk();
        // With no account for the email the answer is NO_BIND_ANDY with an empty id.
        ClientMsgPb.MsgSwitchMailRes free = checkForLogin("gil@example.com");
        assertEquals(bindMailRes.NO_BIND_ANDY, free.getResult());
        assertEquals("", free.getMIggId());

        String gil = createEmailAccount("gil@example.com", "pw-gil");
        // When the email belongs to the account logged in the answer is OTHER; once another
        // account is in use it is HAVE_BIND with the email and owner id.
        ClientMsgPb.MsgSwitchMailRes current = checkForLogin("gil@example.com");
        assertEquals(bindMailRes.OTHER, current.getResult());
        assertEquals(gil, current.getMIggId());

        createEmailAccount("hana@example.com", "pw-hana");
        ClientMsgPb.MsgSwitchMailRes other = checkForLogin("gil@example.com");
        assertEquals(bindMailRes.HAVE_BIND, other.getResult());
        assertEquals("gil@example.com", other.getMMail());
        assertEquals(gil, other.getMIggId());

        assertEquals(bindMailRes.EMAIL_IS_EMPTY, checkForLogin("").getResult());
        // An email with no @ is rejected as EMAIL_IS_INVALIDATE.
        assertEquals(bindMailRes.EMAIL_IS_INVALIDATE, checkForLogin("hana at example.com").getResult());
    }

    @Test
    public void loginWithPasswordCreatesThenLogsIn() {
        Engine.start();
        initSdk();
        String ivo = createEmailAccount("ivo@example.com", "pw-ivo");
        String jae = createEmailAccount("jae@example.co.uk", "pw-jae");
        assertNotEquals(ivo, jae);

        // Logging back into the first account makes the third session, marked bound.
        loginWithPwd("ivo@example.com", "pw-ivo", 1);
        assertEquals(3, sessions());
        assertEquals(LOGIN_RESULT.RESULT_OK, lastSession().getMEresult());
        assertEquals(ivo, lastSession().getMIggId());
        assertEquals(ClientMsgPb.PlatFormType.EMAIL, lastSession().getEPlatform());
        assertTrue(lastSession().getIsBind());

        // A wrong password fails with 43201 on 20019 and no session; the same with haveBind 0 also
        // sends no session and a second 20019.
        loginWithPwd("jae@example.co.uk", "pw-ivo", 1);
        assertEquals(3, sessions());
        assertError(43201, loginError().getResult(), loginError().getErrorCode());
        loginWithPwd("jae@example.co.uk", "pw-ivo", 0);
        assertEquals(3, sessions());
        assertEquals(2, Engine.all(20019, ClientMsgPb.MsgUsePwdLoginMailRes.class).size());
    }

    @Test
    public void loginWithCodeCreatesOrLogsIn() {
        Engine.start();
        initSdk();
        sendLoginCode("kai@example.com");
        // A login code for an unknown email creates the account.
        loginWithCode("kai@example.com", "pw-kai", code("login", "kai@example.com"));
        assertEquals(LOGIN_RESULT.RESULT_OK, lastSession().getMEresult());
        assertEquals("kai@example.com", lastSession().getMBindEmail());
        String kai = lastSession().getMIggId();

        // No new code was requested, so code returns the one just used; this attempt fails with
        // 25202 and sends no session.
        loginWithCode("kai@example.com", "pw-kai", code("login", "kai@example.com"));
        assertEquals(1, sessions());
        assertError(25202, loginError().getResult(), loginError().getErrorCode());

        String lou = createEmailAccount("lou@example.com", "pw-lou");
        sendLoginCode("lou@example.com");
        // A code login to an existing email with a new password keeps the same id, and that
        // password then works with haveBind 1.
        loginWithCode("lou@example.com", "pw-lou2", code("login", "lou@example.com"));
        assertEquals(3, sessions());
        assertEquals(lou, lastSession().getMIggId());
        assertNotEquals(kai, lou);
        loginWithPwd("lou@example.com", "pw-lou2", 1);
        assertEquals(lou, lastSession().getMIggId());
    }

    @Test
    public void sendLoginCodeCountsDownPerEmail() {
        Engine.start();
        initSdk();
        ClientMsgPb.MsgGetSwitchMailValityRes mae = sendLoginCode("mae@example.com");
        assertEquals(errorMailRes.sccu, mae.getResult());
        // A sent code is six characters and starts a countdown of 60.
        assertEquals(60, mae.getTime());
        assertEquals(6, code("login", "mae@example.com").length());

        ClientMsgPb.MsgGetSwitchMailValityRes again = sendLoginCode("mae@example.com");
        assertError(80213, again.getResult(), again.getErrorCode());
        assertEquals(0, again.getTime());

        // A different email gets its own full countdown while the first one still runs.
        ClientMsgPb.MsgGetSwitchMailValityRes ned = sendLoginCode("ned@example.com");
        assertEquals(errorMailRes.sccu, ned.getResult());
        assertEquals(60, ned.getTime());
    }

    @Test
    public void resetPasswordWithTheResetCode() {
        Engine.start();
        initSdk();
        createEmailAccount("ora@example.com", "old-ora");
        sendResetCode("ora@example.com");
        // A code that was never sent fails with 25202; the right code used for another, unknown
        // email fails with 25203.
        ClientMsgPb.MsgResetMailPwdRes wrong = reset("ora@example.com", "new-ora", "12345");
        assertError(25202, wrong.getResult(), wrong.getErrorCode());
        ClientMsgPb.MsgResetMailPwdRes unknown = reset("pia@example.com", "new-pia", code("reset", "ora@example.com"));
        assertError(25203, unknown.getResult(), unknown.getErrorCode());

        ClientMsgPb.MsgResetMailPwdRes done = reset("ora@example.com", "new-ora", code("reset", "ora@example.com"));
        assertEquals(errorMailRes.sccu, done.getResult());
        assertEquals(0, done.getErrorCode());

        // The old password now fails with 43201 and the new one logs in, making the second
        // session.
        loginWithPwd("ora@example.com", "old-ora", 1);
        assertError(43201, loginError().getResult(), loginError().getErrorCode());
        loginWithPwd("ora@example.com", "new-ora", 1);
        assertEquals(LOGIN_RESULT.RESULT_OK, lastSession().getMEresult());
        assertEquals(2, sessions());
    }

    @Test
    public void resetCodeIsSentOnlyForABoundEmail() {
        Engine.start();
        initSdk();
        ClientMsgPb.MsgGetResetMailValityRes unbound = sendResetCode("quin@example.com");
        // An email with no account fails with 100 and nothing is logged, so no code was made.
        assertError(100, unbound.getResult(), unbound.getErrorCode());
        assertTrue(ShadowLog.getLogsForTag("IGGAccountStore").isEmpty());

        createEmailAccount("quin@example.com", "pw-quin");
        createEmailAccount("rae@example.com", "pw-rae");
        // Both emails with accounts get a code and a 60 countdown; a repeat for the second within
        // it fails with 80213.
        for (String email : new String[]{"quin@example.com", "rae@example.com"}) {
            ClientMsgPb.MsgGetResetMailValityRes sent = sendResetCode(email);
            assertEquals(errorMailRes.sccu, sent.getResult());
            assertEquals(60, sent.getTime());
            assertEquals(6, code("reset", email).length());
        }
        ClientMsgPb.MsgGetResetMailValityRes again = sendResetCode("rae@example.com");
        assertError(80213, again.getResult(), again.getErrorCode());
    }

    @Test
    public void changePasswordOfTheLoggedInEmail() {
        Engine.start();
        initSdk();
        createEmailAccount("sam@example.com", "pw-sam");
        // A wrong current password fails with 63202, a new password equal to the current one with
        // 63204.
        ClientMsgPb.MsgModifMailPwdRes wrong = change("sam@example.com", "pw-tia", "pw-sam2");
        assertError(63202, wrong.getResult(), wrong.getErrorCode());
        ClientMsgPb.MsgModifMailPwdRes same = change("sam@example.com", "pw-sam", "pw-sam");
        assertError(63204, same.getResult(), same.getErrorCode());
        ClientMsgPb.MsgModifMailPwdRes done = change("sam@example.com", "pw-sam", "pw-sam2");
        assertEquals(errorMailRes.sccu, done.getResult());
        assertEquals(0, done.getErrorCode());

        // The change works for the second account too; both new passwords then log in, giving four
        // sessions in all.
        createEmailAccount("tia@example.com", "pw-tia");
        assertEquals(errorMailRes.sccu, change("tia@example.com", "pw-tia", "pw-tia2").getResult());
        loginWithPwd("sam@example.com", "pw-sam2", 1);
        loginWithPwd("tia@example.com", "pw-tia2", 1);
        assertEquals(4, sessions());
        assertEquals("tia@example.com", lastSession().getMBindEmail());
    }

    @Test
    public void bindingNeedsASessionAndAFreeEmailAndAnAccountWithoutOne() {
        Engine.start();
        initSdk();
        // No session yet: the bind fails with 3000.
        ClientMsgPb.MsgUsePwdAndValityBindMailRes noSession = bind("uma@example.com", "pw-uma", "");
        assertError(3000, noSession.getResult(), noSession.getErrorCode());
        createEmailAccount("vic@example.com", "pw-vic");

        // Invalidate then auto login leaves a guest session; binding an email that already has its
        // own account fails with 25201.
        send(10013, ClientMsgPb.MsgLocPlatformAutoLogin.getDefaultInstance());
        send(10000, ClientMsgPb.MsgLocPlatformAutoLogin.getDefaultInstance());
        assertEquals(ClientMsgPb.PlatFormType.GUEST, lastSession().getEPlatform());
        ClientMsgPb.MsgUsePwdAndValityBindMailRes taken = bind("vic@example.com", "pw-x", "");
        assertError(25201, taken.getResult(), taken.getErrorCode());

        // The guest binds a free email; a second email for the same account is refused with 25201
        // and stays unbound.
        assertEquals(errorMailRes.sccu, bind("uma@example.com", "pw-uma", "").getResult());
        ClientMsgPb.MsgUsePwdAndValityBindMailRes second = bind("wes@example.com", "pw-wes", "");
        assertError(25201, second.getResult(), second.getErrorCode());
        assertEquals(bindMailRes.NO_BIND_ANDY, checkForBind("wes@example.com").getResult());
    }
}
