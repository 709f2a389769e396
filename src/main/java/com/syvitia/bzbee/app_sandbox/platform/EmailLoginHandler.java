/*
 * Handles email account requests for login, binding, password reset and password change by turning
 * incoming messages into calls on the account SDK and sending each outcome back through
 * MsgToCppHandler. initialize maps message ids to the public process methods, and each of those
 * parses its request from the stream's bytes, replies at once if parsing fails, and otherwise
 * hands the fields to a private start or check method. Some of those methods answer synchronously
 * for an empty or malformed email, and otherwise each starts an asynchronous SDK call whose
 * listener sends the result. The separate startLogin path reads the email and password stored by
 * setLoginEmail, so that setter has to run first. Every SDK call passes m_mainActivity from
 * HandlerBase, so initialize must have run before any request is handled.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGEmailBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGEmailLoginScene;
import com.syvitia.sdk.error.IGGException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IplatformHandler on top of HandlerBase. The state it keeps is the two login fields
 * plus the activity from the base class, and each SDK listener runs later and replies without
 * touching that state, except the startLogin chain, which reads m_email and m_password.
 */
public class EmailLoginHandler extends HandlerBase implements IplatformHandler {


    // IGGError code
    private static final String LOGIN_PASSWORD_INCORRECT_CODE_ERROR = "43201"; ///<  Account password error.
    /**
     * The SDK exception reports its code as a String, so these codes stay strings and are compared
     * with equals. The same string is separately parsed with Integer.parseInt when the code is
     * forwarded as a number.
     */
    private static final String CLIENT_IP_LIMIT_CODE_ERROR = "80212";          ///<  Client ip limit.
    private static final String EMAIL_LIMIT_CODE_ERROR = "80213";              ///<  Email limit.
    private static final String OLD_NEW_SAME_PASSWORD_ERROR_CODE = "63204";    ///<  New password is same with old password.
    private static final String PASSWORD_INCORRECT_ERROR_CODE = "63202";       ///<   Current password is incorrect.
    private static final String VERIFICATION_CODE_ERROR = "25202";             ///<   Verification code mistake.

    private static String TAG = "EmailLoginHandler";
    /**
     * Written only by setLoginEmail and read only by startLogin and loginWithBindThisGame. The
     * empty default means a startLogin with no prior setLoginEmail reports RESULT_EMAIL_EMPTY.
     * TextUtils.isEmpty also treats a null email as empty.
     */
    private String m_email = "";
    private String m_password = "";

    @Override
    public boolean initialize(Activity activity) {
        // Runs before the registrations so that m_mainActivity is set before any registered
        // handler can be reached.
        super.initialize(activity);

        MsgMgr.getInstance().registerMessage(20008, this, "processCheckEmailForBind");
        MsgMgr.getInstance().registerMessage(20012, this, "processEmailBind");
        MsgMgr.getInstance().registerMessage(20010, this, "processSendBindVerificationCode");
        MsgMgr.getInstance().registerMessage(20016, this, "processCheckEmailForLogin");
        MsgMgr.getInstance().registerMessage(20018, this, "processEmailLoginWithPwd");
        MsgMgr.getInstance().registerMessage(20020, this, "processEmailLoginWithVerificationCode");
        MsgMgr.getInstance().registerMessage(20028, this, "processSendLoginVerificationCode");
        MsgMgr.getInstance().registerMessage(20024, this, "processEmailResetPwd");
        MsgMgr.getInstance().registerMessage(20026, this, "processSendResetPwdVerificationCode");
        MsgMgr.getInstance().registerMessage(20022, this, "processChangeEmailPwd");
        return true;
    }

    @Override
    public boolean startLogin(boolean isSwitchAccount) {
        Log.d(TAG, "Begin login by Email.");
        // Empty is tested before format, so an empty or null email gives RESULT_EMAIL_EMPTY rather
        // than RESULT_EMAIL_INVALID.
        if (TextUtils.isEmpty(m_email)) {
            notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_EMAIL_EMPTY);
            return false;
        }
        if (!checkEmailValidity(m_email)) {
            notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_EMAIL_INVALID);
            return false;
        }

        // Asks the login scene for the email's candidate state first. Only the UNAVAIABLE state
        // can lead on to a password login.
        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .checkCandidate(m_email, new IGGEmailLoginScene.IGGEmailLoginCheckListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String iggId) {
                        // On any SDK error the specific code is dropped and only RESULT_FAILED is
                        // sent.
                        if (exception.isOccurred()){
                            notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_FAILED);
                            return;
                        }
                        switch (candidateState) {
                            case UNAVAIABLE:{
                                // Compares the candidate with the profile's stored id and login
                                // type. If the id matches and the type is Email, the answer is
                                // RESULT_ALREADY_LOGIN and no login runs. If the profile type is
                                // anything else, or the ids differ, login proceeds.
                                String iggIdLast = IGGAccountManagementGuideline.sharedInstance().getUserProfile().getIGGID();
                                String loginType = IGGAccountManagementGuideline.sharedInstance().getUserProfile().getLoginType();
                                // The null test on iggId comes first, so a null candidate id skips
                                // equals and goes to the login branch.
                                if (iggId != null && iggId.equals(iggIdLast) && IGGSDKConstant.IGGLoginType.Email.name().equals(loginType)) {
                                    m_mainActivity.getResources().getString(R.string.LoginScene_Email_Prompt_AlreadyLogin);
                                    notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_ALREADY_LOGIN);
                                } else {
                                    Log.e(TAG, "verifyEmail, IGGId: " + iggId);
                                    loginWithBindThisGame(isSwitchAccount);
                                }
                                break;
                            }
                            // AVALIABLE and AVALIABLE_BOUND_IN_OTHER_GAME give the same
                            // RESULT_BIND_INVALID. The default branch sends nothing.
                            case AVALIABLE:
                                notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_BIND_INVALID);
                                break;
                            case AVALIABLE_BOUND_IN_OTHER_GAME:
                                notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_BIND_INVALID);
                                break;
                            default:
                                break;
                        }
                    }
                });
        return true;
    }

    @Override
    public boolean startBind() {
        return true;
    }

    /**
     * Stores both values exactly as given, with no checks. startLogin performs the email checks
     * when it later reads them.
     */
    public void setLoginEmail(String email, String password){
        m_email = email;
        m_password = password;
    }

    /**
     * Returns true only when matches() fits the whole string to the pattern. The pattern is
     * compiled on every call, and any exception from compiling or matching leaves flag false.
     */
    private boolean checkEmailValidity(String email) {
        boolean flag = false;

        try {
            // The local part: runs of letters and digits joined by single separators, at least two
            // characters. Each character has one place in the pattern, so a miss does not backtrack.
            String check = "^(?=[a-z0-9A-Z][-|\\.]?[a-z0-9A-Z])[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * Logs in with the stored m_email and m_password. isSwitchAccount is final so the anonymous
     * listener can read it.
     */
    private void loginWithBindThisGame(final boolean isSwitchAccount){
        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .login(m_email, m_password, new IGGEmailLoginScene.IGGEmailPasswodLoginListener() {
            @Override
            public void onComplete(IGGException exception, IGGSession session) {
                if (exception.isOccurred()){
                    // Only the wrong-password code maps to RESULT_ERROR_ACOUNT_OR_PWD, and every
                    // other underlying code becomes RESULT_FAILED.
                    if (exception.getUnderlyingException().getCode().equals(LOGIN_PASSWORD_INCORRECT_CODE_ERROR)){

                        notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_ERROR_ACOUNT_OR_PWD);

                    } else {

                        notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_FAILED);

                    }
                    return;
                }
                // A null session and a session that reports itself invalid both give
                // RESULT_SESSION_NULL. The null test runs first, so isValid is never called on
                // null.
                if (session==null||!session.isValid()){
                    notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_SESSION_NULL);
                    return;
                }

                if (session.isValid()){
                    // On success the order is: the session goes out with RESULT_OK, then the
                    // switch notice for Email only when this login came from an account switch,
                    // then the rewarded-video ad setup.
                    MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_OK, session);
                    if (isSwitchAccount) {
                        MsgToCppHandler.getInstance().sendSessionSwitch(IGGSDKConstant.IGGLoginType.Email);
                    }
                    AdsHandler.getInstance().initRewardedVideoAd();
                }

            }
        });
    }

    private void createAndLoginWithOtherGame(final boolean isSwitchAccount){}
    private void createAndLoginWithUnused(final boolean isSwitchAccount){}

    /**
     * Every failure on the startLogin path goes through here, sending the status with a null
     * session.
     */
    private void notifyEmailLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT resultStatus){
        MsgToCppHandler.getInstance().sendSessionToCpp(resultStatus, null);
    }

    @Override
    public boolean onActivityResultToHandler(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Replies through sendEmailBindCheckResult with a status, the email and an id. Empty and
     * malformed emails are answered at once with an empty id and false. Otherwise the binding
     * scene's candidate check runs and true is returned before its answer arrives.
     */
    private boolean checkEmailForBind(String strEmail){
        if (TextUtils.isEmpty(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.EMAIL_IS_EMPTY, strEmail, "");
            Log.d(TAG, "checkEmail, 邮箱账号为空");
            return false;
        }

        if (!checkEmailValidity(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.EMAIL_IS_INVALIDATE, strEmail, "");
            Log.d(TAG, "checkEmail, 邮箱账号格式错误");
            return false;
        }

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountBindScene(m_mainActivity)
                .getEmailBindingScene()
                .checkCandidate(strEmail, new IGGEmailBindingScene.IGGEmailBindingCheckingListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String candidateIGGID) {
                        // On an SDK error the reply is OTHER with an empty id, and the error code
                        // itself is not forwarded.
                        if (exception.isOccurred()) {
                            MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.OTHER, strEmail, "");
                            return;
                        }
                        // The state maps to a reply as follows: UNAVAIABLE gives HAVE_BIND,
                        // AVALIABLE gives NO_BIND_ANDY, and AVALIABLE_BOUND_IN_OTHER_GAME gives
                        // BIND_OTHER_GAME, each with the candidate id. Any other state sends no
                        // reply.
                        switch (candidateState) {
                            case UNAVAIABLE:
                                MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.HAVE_BIND, strEmail, candidateIGGID);
                                break;
                            case AVALIABLE:
                                MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.NO_BIND_ANDY, strEmail, candidateIGGID);
                                break;
                            case AVALIABLE_BOUND_IN_OTHER_GAME:
                                MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.BIND_OTHER_GAME, strEmail, candidateIGGID);
                                break;
                            default:
                                break;
                        }

                    }
                });
        return true;
    }

    /**
     * Local failures reply with error and code -1 for an empty email or -2 for a malformed one.
     * SDK failures reply with the underlying code parsed as an int. Success replies with sccu and
     * code 0.
     */
    private boolean startBindWithEmail(final String strEmail, String password){
        if (TextUtils.isEmpty(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, -1);
            Log.d(TAG, "startBindWithPwd, 邮箱账号为空");
            return false;
        }

        if (!checkEmailValidity(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, -2);
            Log.d(TAG, "startBindWithPwd, 邮箱账号格式错误");
            return false;
        }

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountBindScene(m_mainActivity)
                .getEmailBindingScene()
                .bind(strEmail, password, new IGGEmailBindingScene.IGGEmailPasswordBindingListener() {
                    @Override
                    public void onComplete(IGGException exception, String candidateIGGID) {
                        // Success here requires both no exception and an empty candidateIGGID.
                        // Every other outcome takes the branch that parses the underlying code.
                        if(exception.isNone() && "".equals(candidateIGGID)) {
                            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.sccu, strEmail, 0);
                        } else {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, error);
                        }
                    }
                });
        return true;
    }


    /**
     * Same -1 and -2 local replies as startBindWithEmail, but it calls the bind overload that also
     * takes a verification code.
     */
    private boolean startBindWithVerificationCode(final String strEmail, String password, String verificationCode){
        if (TextUtils.isEmpty(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, -1);
            Log.d(TAG, "startBindWithPwd, 邮箱账号为空");
            return false;
        }

        if (!checkEmailValidity(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, -2);
            Log.d(TAG, "startBindWithPwd, 邮箱账号格式错误");
            return false;
        }

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountBindScene(m_mainActivity)
                .getEmailBindingScene()
                .bind(strEmail, password, verificationCode, new IGGEmailBindingScene.IGGEmailVerificationCodeBindingListener() {
                    @Override
                    public void onComplete(final IGGException exception, String candidateIGGID) {
                        // Success here requires a non-empty candidateIGGID together with no
                        // exception. Otherwise the underlying code is parsed and sent with error.
                        if(exception.isNone() && !"".equals(candidateIGGID)) {
                            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.sccu, strEmail, 0);
                        } else {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, strEmail, error);
                        }
                    }
                });
        return true;
    }


    /**
     * The login-side counterpart of checkEmailForBind. It uses the same bindMailRes statuses but
     * replies through sendEmailLoginCheckResult and asks the login scene rather than the binding
     * scene.
     */
    private boolean checkEmailForLogin(String strEmail){
        if (TextUtils.isEmpty(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.EMAIL_IS_EMPTY, strEmail, "");
            Log.d(TAG, "startBindWithPwd, 邮箱账号为空");
            return false;
        }

        if (!checkEmailValidity(strEmail)) {
            MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.EMAIL_IS_INVALIDATE, strEmail, "");
            Log.d(TAG, "startBindWithPwd, 邮箱账号格式错误");
            return false;
        }

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .checkCandidate(strEmail, new IGGEmailLoginScene.IGGEmailLoginCheckListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String candidateIGGID) {
                        // The SDK error is only logged, and the reply is OTHER with an empty id.
                        if (exception.isOccurred()) {
                            MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.OTHER, strEmail, "");
                            Log.d(TAG, "checkEmailForLogin, 检查邮箱状态异常");
                            return;
                        }
                        switch (candidateState) {
                            case UNAVAIABLE: {
                                String iggidLast = IGGAccountManagementGuideline.sharedInstance().getUserProfile().getIGGID();
                                String loginType = IGGAccountManagementGuideline.sharedInstance().getUserProfile().getLoginType();
                                // When the candidate is the account already held in the profile
                                // with login type Email, the reply is OTHER carrying the candidate
                                // id. That is the same status as an SDK error, but with a
                                // non-empty id. Otherwise the reply is HAVE_BIND.
                                if (candidateIGGID != null && iggidLast.equals(candidateIGGID) && loginType.equals(IGGSDKConstant.IGGLoginType.Email.name())) {
                                    MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.OTHER, strEmail, candidateIGGID);
                                } else {
                                    MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.HAVE_BIND, strEmail, candidateIGGID);
                                }
                                break;
                            }
                            case AVALIABLE:
                                // AVALIABLE replies with an empty id, while BIND_OTHER_GAME passes
                                // the candidate id on.
                                MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.NO_BIND_ANDY, strEmail, "");
                                break;
                            case AVALIABLE_BOUND_IN_OTHER_GAME:
                                MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.BIND_OTHER_GAME, strEmail, candidateIGGID);
                                break;
                            default:
                                break;
                        }
                    }
                });
        return true;
    }


    /**
     * Used when the request's haveBind is non-zero, and it does not check the email format. Unlike
     * loginWithBindThisGame, it does not test session validity, send a switch notice or set up
     * ads.
     */
    private boolean startLoginWithPwd(String email, String password){
        IGGAccountManagementGuideline
                .sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .login(email, password, new IGGEmailLoginScene.IGGEmailPasswodLoginListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGSession session) {
                        if (exception.isOccurred()){
                            // The code is parsed before the branch, so either branch sends error
                            // with the same numeric code.
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            if (exception.getUnderlyingException().getCode().equals(LOGIN_PASSWORD_INCORRECT_CODE_ERROR)){
                                MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                            } else {
                                MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                            }
                            return;
                        }
                        // A null session replies with error and code 0. Success goes through
                        // sendSessionToCpp, so sendEmailLoginWithPwdResult carries only failures
                        // on this path.
                        if (session == null) {
                            MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, 0);
                            return;
                        } else {
                            MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_OK, session);
                        }

                    }
                });
        return true;
    }


    /**
     * Used when haveBind is 0. It calls the same login(email, password, listener) name as
     * startLoginWithPwd but passes an IGGEmailCreateAndLoginListener, so the listener's type picks
     * the overload. Replies follow the same rules as startLoginWithPwd.
     */
    private boolean startCreateAndLoginWithPwd(String email, String password){
        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .login(email, password, new IGGEmailLoginScene.IGGEmailCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException exception, IGGSession session) {
                if (exception.isOccurred()){
                    int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                    if (exception.getUnderlyingException().getCode().equals(LOGIN_PASSWORD_INCORRECT_CODE_ERROR)){
                        MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                    } else {
                        MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                    }
                    return;
                }
                if (session == null) {
                    MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, 0);
                    return;
                } else {
                    MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_OK, session);
                }
            }
        });
        return true;
    }


    /**
     * Uses createAndLogin with a verification code. Every failure, including
     * VERIFICATION_CODE_ERROR, is reported through sendEmailLoginWithPwdResult, while success
     * sends the session with RESULT_OK.
     */
    private boolean startCreateAndLoginWithVerification(String email, String password, String verificationCode){
        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .createAndLogin(email, password, verificationCode, new IGGEmailLoginScene.IGGEmailCreateAndLoginListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGSession session) {
                        if (exception.isOccurred()){
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            if (exception.getUnderlyingException().getCode().equals(VERIFICATION_CODE_ERROR)) {
                                MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                            } else {
                                MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, error);
                            }
                            return;
                        }
                        if (session == null) {
                            MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, 0);
                            return;
                        } else {
                            MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_OK, session);
                        }
                    }
                });
        return true;
    }

    /**
     * Replies with a status, an error code and a countdown. The countdown comes from getCountdown
     * only on success, and the code is 0 both on success and when the sender result is null. SDK
     * failures reply with the parsed code and countdown 0.
     */
    private boolean startSendVerificationCodeToEmailAddressForLogin(String email){

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountLoginScene(m_mainActivity)
                .getEmailLoginScene()
                .sendVerificationCode(email, new IGGEmailLoginScene.IGGSendEmailVerificationCodeListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult) {
                        if (exception.isOccurred()) {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            if (exception.getUnderlyingException().getCode().equals(CLIENT_IP_LIMIT_CODE_ERROR)) {
                                MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.error, error, 0);
                            } else if (exception.getUnderlyingException().getCode().equals(EMAIL_LIMIT_CODE_ERROR)) {
                                MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.error, error, 0);
                            } else {
                                MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.error, error, 0);
                            }
                            return;
                        }
                        if (verficationCodeSenderResult == null) {
                            MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.error, 0, 0);
                            return;
                        } else {
                            MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.sccu, 0, verficationCodeSenderResult.getCountdown());
                        }
                    }
                });
        return true;
    }


    /**
     * The binding scene's sendVerificationCode takes no email argument. strEmail is final only so
     * that each reply can echo it back.
     */
    private void startSendVerificationCodeToEmailAddressForBind(final String strEmail){

        IGGAccountManagementGuideline.sharedInstance()
                .getAccountBindScene(m_mainActivity)
                .getEmailBindingScene()
                .sendVerificationCode(new IGGEmailBindingScene.IGGSendEmailVerificationCodeListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult) {
                        // The IP-limit and email-limit codes are each tested, but every branch
                        // sends error with the parsed code and countdown 0.
                        if (exception.isOccurred()) {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            if (exception.getUnderlyingException().getCode().equals(CLIENT_IP_LIMIT_CODE_ERROR)) {
                                MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.error, strEmail, error, 0);
                            } else if (exception.getUnderlyingException().getCode().equals(EMAIL_LIMIT_CODE_ERROR)) {
                                MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.error, strEmail, error, 0);
                            } else {
                                MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.error, strEmail, error, 0);
                            }
                            return;
                        }
                        if (verficationCodeSenderResult == null) {
                            MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.error, strEmail, 0, 0);
                            return;
                        } else {
                            MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.sccu, strEmail, 0, verficationCodeSenderResult.getCountdown());
                        }
                    }
                });
    }


    /**
     * Checks the candidate state before sending a reset code. UNAVAIABLE and
     * AVALIABLE_BOUND_IN_OTHER_GAME go on to send the code. AVALIABLE replies with error and code
     * 100, and no code is sent. Other states get no reply.
     */
    private void startCheckEmailIsBindForResetPwd(final String strEmail){
        IGGAccountManagementGuideline.sharedInstance()
                .getAccountBindScene(m_mainActivity)
                .getEmailBindingScene()
                .checkCandidate(strEmail, new IGGEmailBindingScene.IGGEmailBindingCheckingListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String candidateIGGID) {
                        // A failed check replies through the reset-code result message with the
                        // parsed code, the same message the later send step uses.
                        if (exception.isOccurred()){
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.error, error, 0);
                            return;
                        }
                        switch (candidateState){
                            // UNAVAIABLE has no body and falls through, so both states lead to the
                            // same send call.
                            case UNAVAIABLE:
                            case AVALIABLE_BOUND_IN_OTHER_GAME:
                                startSendVerificationCodeToEmailAddressForResetPwd(strEmail);
                                break;
                            case AVALIABLE:
                                MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.error, 100, 0);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Resets the password with a verification code. Success replies sccu with code 0, and failure
     * replies error with the parsed underlying code.
     */
    private void startResetEmailPwd(String email, String password, String verificationCode){
        IGGAccountManagementGuideline.sharedInstance()
                .getEmailPasswordResetScene(m_mainActivity)
                .reset(email, password, verificationCode, new IGGEmailPasswordResetScene.IGGEmailResetPasswordListener() {
                    @Override
                    public void onComplete(IGGException exception) {
                        if (exception.isOccurred()) {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            MsgToCppHandler.getInstance().sendEmailResetPwdResult(ClientMsgPb.errorMailRes.error, error);
                        } else {
                            MsgToCppHandler.getInstance().sendEmailResetPwdResult(ClientMsgPb.errorMailRes.sccu, 0);
                        }
                    }
                });
    }



    /**
     * Reached only from the candidate-check callback, so its reply arrives after that check has
     * succeeded. It follows the same null and countdown rules as the login code sender.
     */
    private void startSendVerificationCodeToEmailAddressForResetPwd(String email){
        IGGAccountManagementGuideline.sharedInstance()
                .getEmailPasswordResetScene(m_mainActivity)
                .sendVerificationCode(email, new IGGEmailPasswordResetScene.IGGSendVerificationCodeListener() {
                    @Override
                    public void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult verficationCodeSenderResult) {
                        if (exception.isOccurred()) {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.error, error, 0);
                            return;
                        }
                        if (verficationCodeSenderResult == null) {
                            MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.error, 0, 0);
                            return;
                        } else {
                            MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.sccu, 0, verficationCodeSenderResult.getCountdown());
                        }
                    }
                });
    }

    /**
     * Calls the password reset scene's overload that takes the current password, the new password
     * and an IGGEmailUpdatePasswordListener.
     */
    private void startChangeEmailPwd(String email, String currentPassword, String password){
        IGGAccountManagementGuideline.sharedInstance()
                .getEmailPasswordResetScene(m_mainActivity)
                .reset(currentPassword, password, new IGGEmailPasswordResetScene.IGGEmailUpdatePasswordListener() {
                    @Override
                    public void onComplete(IGGException exception) {
                        // The wrong-current-password and same-password codes are tested, but each
                        // branch sends error with the parsed code. A caller that needs to tell
                        // them apart reads the number.
                        if (exception.isOccurred()) {
                            int error = Integer.parseInt(exception.getUnderlyingException().getCode());
                            if (exception.getUnderlyingException().getCode().equals(PASSWORD_INCORRECT_ERROR_CODE)) {
                                MsgToCppHandler.getInstance().sendEmailChangePwdResult(ClientMsgPb.errorMailRes.error, error);
                            } else if (exception.getUnderlyingException().getCode().equals(OLD_NEW_SAME_PASSWORD_ERROR_CODE)) {
                                MsgToCppHandler.getInstance().sendEmailChangePwdResult(ClientMsgPb.errorMailRes.error, error);
                            } else {
                                MsgToCppHandler.getInstance().sendEmailChangePwdResult(ClientMsgPb.errorMailRes.error, error);
                            }
                            return;
                        }
                        MsgToCppHandler.getInstance().sendEmailChangePwdResult(ClientMsgPb.errorMailRes.sccu, 0);
                    }
                });
    }


    /**
     * Reached through the registration in initialize with the message id and payload. A parse
     * failure still answers the request, using status OTHER and the literal "IOException" in the
     * email field.
     */
    public void processCheckEmailForBind(int msgId, RawDataInputStream ris) {
        ClientMsgPb.MsgBindMailReq msgBindMailReq;
        try {
            msgBindMailReq = ClientMsgPb.MsgBindMailReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailBindCheckResult(ClientMsgPb.bindMailRes.OTHER, "IOException", "");
            e.printStackTrace();
            return;
        }
        checkEmailForBind(msgBindMailReq.getMail());
    }

    /**
     * An empty verification field selects the password-only bind, and any non-empty value selects
     * the code bind. For example, "" leads to startBindWithEmail and "123456" leads to
     * startBindWithVerificationCode. A parse failure replies with error, "IOException" and code 0.
     */
    public void processEmailBind(int msgId, RawDataInputStream ris) {
        ClientMsgPb.MsgUsePwdAndValityBindMailReq msgUsePwdAndValityBindMailReq;
        try {
            msgUsePwdAndValityBindMailReq = ClientMsgPb.MsgUsePwdAndValityBindMailReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailBindResult(ClientMsgPb.errorMailRes.error, "IOException", 0);
            e.printStackTrace();
            return;
        }
        String email = msgUsePwdAndValityBindMailReq.getMail();
        String pwd = msgUsePwdAndValityBindMailReq.getPwd();
        String validity = msgUsePwdAndValityBindMailReq.getVality();

        if ("".equals(validity)) {
            startBindWithEmail(email, pwd);
        } else {
            startBindWithVerificationCode(email, pwd, validity);
        }
    }

    /**
     * Only the email is read from the request, and it is echoed in the reply. A parse failure
     * replies with "IOException" in its place and zero code and countdown.
     */
    public void processSendBindVerificationCode(int msgId, RawDataInputStream ris) {
        ClientMsgPb.MsgGetBindMailVerificationRes msgGetBindMailVerificationRes;
        try {
            msgGetBindMailVerificationRes = ClientMsgPb.MsgGetBindMailVerificationRes.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes.error, "IOException", 0, 0);
            e.printStackTrace();
            return;
        }
        String email = msgGetBindMailVerificationRes.getMail();

        startSendVerificationCodeToEmailAddressForBind(email);
    }

    /**
     * A parse failure replies OTHER through the login-check message, with "IOException" as the
     * email.
     */
    public void processCheckEmailForLogin(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgSwitchMailReq msgSwitchMailReq;
        try {
            msgSwitchMailReq = ClientMsgPb.MsgSwitchMailReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailLoginCheckResult(ClientMsgPb.bindMailRes.OTHER, "IOException", "");
            e.printStackTrace();
            return;
        }
        checkEmailForLogin(msgSwitchMailReq.getMail());
    }

    /**
     * haveBind equal to 0 selects create-and-login, and any other value, such as 1, selects plain
     * password login. A parse failure replies with error and code 0.
     */
    public void processEmailLoginWithPwd(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgUsePwdLoginMailReq msgUsePwdLoginMailReq;
        try {
            msgUsePwdLoginMailReq = ClientMsgPb.MsgUsePwdLoginMailReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes.error, 0);
            e.printStackTrace();
            return;
        }
        if (msgUsePwdLoginMailReq.getHaveBind() == 0) {
            startCreateAndLoginWithPwd(msgUsePwdLoginMailReq.getMail(), msgUsePwdLoginMailReq.getPwd());
        } else {
            startLoginWithPwd(msgUsePwdLoginMailReq.getMail(), msgUsePwdLoginMailReq.getPwd());
        }
    }

    /**
     * A parse failure replies through sendEmailLoginWithVerificationCodeResult. The SDK outcome
     * from startCreateAndLoginWithVerification comes back through sendEmailLoginWithPwdResult or
     * sendSessionToCpp instead.
     */
    public void processEmailLoginWithVerificationCode(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgMailUsePwdAndValityLoginReq msgMailUsePwdAndValityLoginReq;
        try {
            msgMailUsePwdAndValityLoginReq = ClientMsgPb.MsgMailUsePwdAndValityLoginReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailLoginWithVerificationCodeResult(ClientMsgPb.errorMailRes.error, 0);
            e.printStackTrace();
            return;
        }
        startCreateAndLoginWithVerification(msgMailUsePwdAndValityLoginReq.getMail(), msgMailUsePwdAndValityLoginReq.getPwd(), msgMailUsePwdAndValityLoginReq.getVality());
    }

    /**
     * Reads its email from a MsgGetBindMailVerificationReq even though this is the login code
     * path. A parse failure replies with error, code 0 and countdown 0.
     */
    public void processSendLoginVerificationCode(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgGetBindMailVerificationReq msgGetBindMailVerificationReq;
        try {
            msgGetBindMailVerificationReq = ClientMsgPb.MsgGetBindMailVerificationReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes.error, 0, 0);
            e.printStackTrace();
            return;
        }
        startSendVerificationCodeToEmailAddressForLogin(msgGetBindMailVerificationReq.getMail());
    }

    /**
     * Passes the email, new password and verification code straight through, with no local email
     * check. A parse failure replies with error and code 0.
     */
    public void processEmailResetPwd(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgResetMailPwdReq msgResetMailPwdReq;
        try {
            msgResetMailPwdReq = ClientMsgPb.MsgResetMailPwdReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailResetPwdResult(ClientMsgPb.errorMailRes.error, 0);
            e.printStackTrace();
            return;
        }
        startResetEmailPwd(msgResetMailPwdReq.getMEmail(),msgResetMailPwdReq.getPwd(),msgResetMailPwdReq.getVality());
    }

    /**
     * A parse failure replies through the reset-code result message with error and zero code and
     * countdown.
     */
    public void processSendResetPwdVerificationCode(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgGetResetMailValityReq msgGetResetMailValityReq;
        try {
            msgGetResetMailValityReq = ClientMsgPb.MsgGetResetMailValityReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes.error, 0, 0);
            e.printStackTrace();
            return;
        }
        // The reset code is sent only for a bound email: the candidate check comes first.
        startCheckEmailIsBindForResetPwd(msgGetResetMailValityReq.getMail());
    }

    /**
     * Passes the email, current password and new password to startChangeEmailPwd. A parse failure
     * replies through sendEmailChangePwdResult with error and code 0.
     */
    public void processChangeEmailPwd(int msgId, RawDataInputStream ris){
        ClientMsgPb.MsgModifMailPwdReq msgModifMailPwdReq;
        try {
            msgModifMailPwdReq = ClientMsgPb.MsgModifMailPwdReq.parseFrom(ris.getData());
        } catch (IOException e) {
            MsgToCppHandler.getInstance().sendEmailChangePwdResult(ClientMsgPb.errorMailRes.error, 0);
            e.printStackTrace();
            return;
        }
        startChangeEmailPwd(msgModifMailPwdReq.getMail(), msgModifMailPwdReq.getCurPwd(), msgModifMailPwdReq.getNewPwd());
    }
}
