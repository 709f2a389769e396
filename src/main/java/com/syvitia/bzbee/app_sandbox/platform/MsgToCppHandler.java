/*
 * Turns results gathered on the Java side into protobuf messages and hands them to the shared
 * MsgMgr for delivery. These results cover login sessions, account binding, email login and
 * password flows, payments, translation, server config, ads, friends, agreements and sharing. Each
 * public method follows one path: create a builder for one ClientMsgPb type, copy its arguments
 * in, build, wrap the result in a ProtocolMsg with a fixed numeric id, and call
 * MsgMgr.getInstance().sendMessage. Every method uses a different id. No method reads or writes a
 * field other than the log tag, so the methods need no particular call order.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.ProtocolMsg;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method builds its message only from its own arguments, so concurrent callers share nothing
 * here except the MsgMgr singleton.
 */
public class MsgToCppHandler {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking; the
     * private constructor keeps this the only instance.
     */
    private  static MsgToCppHandler m_instance = new MsgToCppHandler();

    private MsgToCppHandler() {
    }

    public static MsgToCppHandler getInstance() {
        return m_instance;
    }

    private final static String TAG = "MsgToCppHandler";

    /**
     * The result is always set, but the session fields are filled only when session is non-null. A
     * failure can therefore be reported with a null session, and the message then carries the
     * result with default values everywhere else.
     */
    public void sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT result, IGGSession session) {
        ClientMsgPb.MsgLocPlatformResponseSession.Builder builder = ClientMsgPb.MsgLocPlatformResponseSession.newBuilder();

        builder.setMEresult(result);
        if (session != null) {
            builder.setMIggId(session.getIGGId());
            // Maps the login type by position, not by name: the session enum's ordinal indexes
            // PlatFormType.values(). Both enums must declare matching constants in the same order,
            // and an ordinal at or past PlatFormType's length throws
            // ArrayIndexOutOfBoundsException. Unlike sendSessionSwitch, nothing falls back to
            // NONE.
            builder.setEPlatform(ClientMsgPb.PlatFormType.values()[session.getLoginType().ordinal()]);
            builder.setMAccesskey(session.getAccesskey());
            builder.setMThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            builder.setMThirdPlatformId(session.getThirdPlatformId());
            builder.setIsBind(session.isHasBind());
            builder.setIsValid(session.isValid());
            builder.setMTimeToVerify(session.getTimeToVerify());
            // The bound email is read from the session's extra map under the key "email" and cast
            // to String. A non-String value throws ClassCastException, and a missing entry is sent
            // as "" because generated protobuf string setters reject null.
            String bindEmail = (String)session.getExtra().get("email");
            builder.setMBindEmail(bindEmail == null? "" : bindEmail);
        }
        ClientMsgPb.MsgLocPlatformResponseSession mlp = builder.build();
        ProtocolMsg msg = new ProtocolMsg(10003, mlp);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Only IGGID is defaulted here; type and bound_state go straight to the builder.
     */
    public void sendBoundResultToCpp(ClientMsgPb.BoundState bound_state, ClientMsgPb.PlatFormType type, String IGGID) {
        ClientMsgPb.MsgLocPlatformReponseBind.Builder msg_builder = ClientMsgPb.MsgLocPlatformReponseBind.newBuilder();
        msg_builder.setMEPlatform(type);
        msg_builder.setMEState(bound_state);
        // A null IGGID becomes "", since the protobuf setter would throw NullPointerException on
        // null.
        msg_builder.setMIggId(IGGID == null ? "": IGGID);
        ClientMsgPb.MsgLocPlatformReponseBind bindp = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(10005, bindp);
        Log.i(TAG,"sendBoundResultToCpp, bound state = " +bound_state);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Translates the login type by name rather than by ordinal. For example, FACEBOOK becomes
     * PlatFormType.FACEBOOK, and any constant not listed falls to default and is sent as NONE. A
     * null loginType throws NullPointerException at the switch.
     */
    public void sendSessionSwitch(IGGSDKConstant.IGGLoginType loginType) {
        ClientMsgPb.PlatFormType eplatform = ClientMsgPb.PlatFormType.NONE;
        switch (loginType){
            case GOOGLE_PLAY:{
                eplatform = ClientMsgPb.PlatFormType.GOOGLE_PLAY;
                break;
            }
            case FACEBOOK:{
                eplatform = ClientMsgPb.PlatFormType.FACEBOOK;
                break;
            }
            case Email:{
                eplatform = ClientMsgPb.PlatFormType.EMAIL;
                break;
            }
            case GUEST:{
                eplatform = ClientMsgPb.PlatFormType.GUEST;
                break;
            }
            default: {
                break;
            }
        }
        ClientMsgPb.MsgLocSessionSwitch.Builder msg_builder = ClientMsgPb.MsgLocSessionSwitch.newBuilder();
        msg_builder.setMEPlatform(eplatform);
        ClientMsgPb.MsgLocSessionSwitch mlss= msg_builder.build();
        ProtocolMsg msg = new ProtocolMsg(10006, mlss);
        Log.i(TAG,"sendSessionSwitch, platform = " + eplatform);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * state is a raw number. REAL_NAME_STATE.valueOf(int) returns null for a number the enum does
     * not define, and the setter then throws NullPointerException, so callers must pass a defined
     * value.
     */
    public void sendRealNameState(int state, boolean isMinor) {
        ClientMsgPb.MsgLocRealNameStateResponse.Builder msg_builder = ClientMsgPb.MsgLocRealNameStateResponse.newBuilder();
        msg_builder.setMState(ClientMsgPb.REAL_NAME_STATE.valueOf(state));
        msg_builder.setMIsMinor(isMinor);
        ClientMsgPb.MsgLocRealNameStateResponse rnr= msg_builder.build();
        ProtocolMsg msg = new ProtocolMsg(10008, rnr);
        Log.i(TAG,"MsgLocRealNameStateResponse, m_state = " + state);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Unlike sendBoundResultToCpp, IGGID is not defaulted here, so it must be non-null. picId is
     * copied unchanged.
     */
    public void sendPlaymentResult(ClientMsgPb.PAYMENT_STATE paymentState, String IGGID, int picId) {
        ClientMsgPb.MsgLocPaymentResponse.Builder msg_builder = ClientMsgPb.MsgLocPaymentResponse.newBuilder();
        msg_builder.setMPaymentState(paymentState);
        msg_builder.setMIggId(IGGID);
        msg_builder.setMPicId(picId);
        ClientMsgPb.MsgLocPaymentResponse pr= msg_builder.build();
        ProtocolMsg msg = new ProtocolMsg(10010, pr);
        Log.i(TAG,"MsgLocPaymentResponse, m_paymentState = " + paymentState + ", IGGID = " + IGGID);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * email and IGGID go to protobuf string setters without a null check, so both must be
     * non-null. Both are also written to the log in full.
     */
    public void sendEmailBindCheckResult(ClientMsgPb.bindMailRes bindMailRes, String email, String IGGID) {
        ClientMsgPb.MsgBindMailRes.Builder msg_builder = ClientMsgPb.MsgBindMailRes.newBuilder();
        msg_builder.setResult(bindMailRes);
        msg_builder.setMEmail(email);
        msg_builder.setMIggId(IGGID);
        ClientMsgPb.MsgBindMailRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20009, res);
        Log.i(TAG,"MsgBindMailRes, result = " + bindMailRes + ", email = " + email + ", IGGID = " + IGGID);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * result and errorCode are copied independently, and nothing checks that they agree. The log
     * includes the email, as well as the result and code.
     */
    public void sendEmailBindResult(ClientMsgPb.errorMailRes result, String email, int errorCode) {
        ClientMsgPb.MsgUsePwdAndValityBindMailRes.Builder msg_builder = ClientMsgPb.MsgUsePwdAndValityBindMailRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setMail(email);
        msg_builder.setErrorCode(errorCode);
        ClientMsgPb.MsgUsePwdAndValityBindMailRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20013, res);
        Log.i(TAG,"MsgUsePwdAndValityBindMailRes, result = " + result + ", email = " + email + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Reuses the bindMailRes result enum from sendEmailBindCheckResult but wraps it in a different
     * message type and id. email and IGGID must be non-null.
     */
    public void sendEmailLoginCheckResult(ClientMsgPb.bindMailRes result, String email, String IGGID){
        ClientMsgPb.MsgSwitchMailRes.Builder msg_builder = ClientMsgPb.MsgSwitchMailRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setMMail(email);
        msg_builder.setMIggId(IGGID);
        ClientMsgPb.MsgSwitchMailRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20017, res);
        Log.i(TAG,"MsgSwitchMailRes, result = " + result + ", email = " + email + ", IGGID = " + IGGID);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Carries only the result and errorCode, with no email or IGGID, unlike the check-result
     * senders above.
     */
    public void sendEmailLoginWithPwdResult(ClientMsgPb.errorMailRes result, int errorCode){
        ClientMsgPb.MsgUsePwdLoginMailRes.Builder msg_builder = ClientMsgPb.MsgUsePwdLoginMailRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setErrorCode(errorCode);
        ClientMsgPb.MsgUsePwdLoginMailRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20019, res);
        Log.i(TAG,"MsgUsePwdLoginMailRes, result = " + result + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Same two fields as sendEmailLoginWithPwdResult, but built into a separate message type with
     * its own id, so the two results stay distinguishable downstream.
     */
    public void sendEmailLoginWithVerificationCodeResult(ClientMsgPb.errorMailRes result, int errorCode){
        ClientMsgPb.MsgMailUsePwdAndValityLoginRes.Builder msg_builder = ClientMsgPb.MsgMailUsePwdAndValityLoginRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setErrorCode(errorCode);
        ClientMsgPb.MsgMailUsePwdAndValityLoginRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20021, res);
        Log.i(TAG,"MsgMailUsePwdAndValityLoginRes, result = " + result + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * email must be non-null. leftTime is set in the message but left out of the log line, while
     * result, email and errorCode are logged.
     */
    public void sendEmailBindVerificationCodeResult(ClientMsgPb.errorMailRes res, String email, int errorCode, int leftTime) {
        ClientMsgPb.MsgGetBindMailVerificationRes.Builder msg_builder = ClientMsgPb.MsgGetBindMailVerificationRes.newBuilder();
        msg_builder.setResult(res);
        msg_builder.setMail(email);
        msg_builder.setErrorCode(errorCode);
        msg_builder.setLeftTime(leftTime);
        ClientMsgPb.MsgGetBindMailVerificationRes bindMailVerificationRes = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20011, bindMailVerificationRes);
        Log.i(TAG,"MsgGetBindMailVerificationRes, result = " + res + ", email = " + email + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * time is copied unchanged into the message but not logged. The message carries no email,
     * unlike sendEmailBindVerificationCodeResult.
     */
    public void sendEmailLoginVerificationCodeResult(ClientMsgPb.errorMailRes res, int errorCode, int time) {
        ClientMsgPb.MsgGetSwitchMailValityRes.Builder msg_builder = ClientMsgPb.MsgGetSwitchMailValityRes.newBuilder();
        msg_builder.setResult(res);
        msg_builder.setErrorCode(errorCode);
        msg_builder.setTime(time);
        ClientMsgPb.MsgGetSwitchMailValityRes resMsg = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20029, resMsg);
        Log.i(TAG,"MsgGetSwitchMailValityRes, result = " + res + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Same shape as sendEmailLoginVerificationCodeResult (result, errorCode, time), but uses its
     * own message type and id.
     */
    public void sendEmailResetPwdVerificationCodeResult(ClientMsgPb.errorMailRes result, int errorCode, int time){
        ClientMsgPb.MsgGetResetMailValityRes.Builder msg_builder = ClientMsgPb.MsgGetResetMailValityRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setErrorCode(errorCode);
        msg_builder.setTime(time);
        ClientMsgPb.MsgGetResetMailValityRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20027, res);
        Log.i(TAG,"MsgGetResetMailValityRes, result = " + result + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Sends only result and errorCode. Its message type and id differ from
     * sendEmailChangePwdResult, even though the two share the same fields.
     */
    public void sendEmailResetPwdResult(ClientMsgPb.errorMailRes result, int errorCode){
        ClientMsgPb.MsgResetMailPwdRes.Builder msg_builder = ClientMsgPb.MsgResetMailPwdRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setErrorCode(errorCode);
        ClientMsgPb.MsgResetMailPwdRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20025, res);
        Log.i(TAG,"MsgResetMailPwdRes, result = " + result + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Same field pair as sendEmailResetPwdResult, with its own message type and id.
     */
    public void sendEmailChangePwdResult(ClientMsgPb.errorMailRes result, int errorCode){
        ClientMsgPb.MsgModifMailPwdRes.Builder msg_builder = ClientMsgPb.MsgModifMailPwdRes.newBuilder();
        msg_builder.setResult(result);
        msg_builder.setErrorCode(errorCode);
        ClientMsgPb.MsgModifMailPwdRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20023, res);
        Log.i(TAG,"MsgModifMailPwdRes, result = " + result + ", errorCode = " + errorCode);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * text and srcLan must be non-null for the protobuf setters. Only ret is logged, so the text
     * never reaches the log. id is copied unchanged.
     */
    public void sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes ret, String text, int id, String srcLan){
        ClientMsgPb.MsgChatTranRes.Builder msg_builder = ClientMsgPb.MsgChatTranRes.newBuilder();
        msg_builder.setResult(ret);
        msg_builder.setText(text);
        msg_builder.setId(id);
        msg_builder.setSrcLan(srcLan);
        ClientMsgPb.MsgChatTranRes res = msg_builder.build();

        ProtocolMsg msg = new ProtocolMsg(20007, res);
        Log.i(TAG,"MsgChatTranRes, result = " + ret );
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * No log line is written. jsonData goes into the message as an opaque string without being
     * parsed here, and time is copied as a long unchanged.
     */
    public void sendServerConfigToCpp(String jsonData, String gameId, long time) {
        ClientMsgPb.MsgLocServreConfig.Builder builder = ClientMsgPb.MsgLocServreConfig.newBuilder();
        builder.setMServerconfigJson(jsonData);
        builder.setMGameId(gameId);
        builder.setMServerTm(time);
        ClientMsgPb.MsgLocServreConfig msgLocServreConfig = builder.build();

        ProtocolMsg msg = new ProtocolMsg(20057, msgLocServreConfig);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Carries a single enum value, the watch event type, which is also logged.
     */
    public void sendWatchADMOBResult(ClientMsgPb.MsgWatchAdmobRes.watchEventType eventType) {
        ClientMsgPb.MsgWatchAdmobRes.Builder builder = ClientMsgPb.MsgWatchAdmobRes.newBuilder();
        builder.setWatchRes(eventType);
        ClientMsgPb.MsgWatchAdmobRes msgWatchAdmobRes = builder.build();

        ProtocolMsg msg = new ProtocolMsg(20065, msgWatchAdmobRes);
        Log.i(TAG,"MsgWatchAdmobRes, watchRes = " + eventType );
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * isSuccess is always sent. A null or empty list leaves the repeated id field empty.
     */
    public void sendSuggestList(boolean isSuccess, ArrayList<Integer> iggIdList) {
        ClientMsgPb.MsgLocSuggestFriendsRes.Builder builder = ClientMsgPb.MsgLocSuggestFriendsRes.newBuilder();
        builder.setMIsSuccess(isSuccess);
        if(iggIdList != null && iggIdList.size() > 0) {
            // Ids are appended in list order. Each Integer is unboxed by addMIggId, so a null
            // element throws NullPointerException.
            for (Integer id : iggIdList) {
                builder.addMIggId(id);
            }
        }
        ClientMsgPb.MsgLocSuggestFriendsRes msgLocSuggestFriendsRes = builder.build();

        ProtocolMsg msg = new ProtocolMsg(20061, msgLocSuggestFriendsRes);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Sends only the success flag and writes no log line.
     */
    public void sendFriendsRegisterResult(boolean isSuccess) {
        ClientMsgPb.MsgLocRegisterFriendsRes.Builder builder = ClientMsgPb.MsgLocRegisterFriendsRes.newBuilder();
        builder.setMIsSuccess(isSuccess);
        ClientMsgPb.MsgLocRegisterFriendsRes msgLocRegisterFriendsRes = builder.build();

        ProtocolMsg msg = new ProtocolMsg(20059, msgLocRegisterFriendsRes);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * code becomes an AgreementStatus through valueOf(int), so it must be a number the enum
     * defines; otherwise the setter receives null and throws. title, content and agreeTitle must
     * be non-null.
     */
    public void sendAgreementStatusResult(int code, String title, String content, String agreeTitle, List<IGGAgreement> agreementList){
        ClientMsgPb.MsgAgreementStatusRes.Builder builder = ClientMsgPb.MsgAgreementStatusRes.newBuilder();
        builder.setResult(ClientMsgPb.MsgAgreementStatusRes.AgreementStatus.valueOf(code));
        builder.setTile(title);
        builder.setContent(content);
        builder.setBtnTile(agreeTitle);
        // The jump title defaults to "" and, when the list has entries, becomes the first
        // agreement's localized name. For example, agreements named A then B give jump title A and
        // an agreement list of A, B in that order.
        String localizedName = "";
        if(agreementList != null && agreementList.size() > 0){
            localizedName = agreementList.get(0).getLocalizedName();
            for(IGGAgreement agreement : agreementList){
                ClientMsgPb.MsgAgreement.Builder msgBuilder = ClientMsgPb.MsgAgreement.newBuilder();
                msgBuilder.setUrl(agreement.getUrl());
                // Each agreement's getType() also goes through valueOf(int), so an undefined type
                // number makes setType throw. getUrl and getLocalizedName must return non-null.
                msgBuilder.setType(ClientMsgPb.MsgAgreement.AgreementType.valueOf(agreement.getType()));
                msgBuilder.setLocalizedName(agreement.getLocalizedName());
                builder.addAgreeList(msgBuilder);
            }
        }
        builder.setJumpTile(localizedName);
        ClientMsgPb.MsgAgreementStatusRes msgAgreementStatusRes = builder.build();

        ProtocolMsg msg = new ProtocolMsg(20067, msgAgreementStatusRes);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Builds the same per-agreement entries as sendAgreementStatusResult, but without the status,
     * texts or jump title. A null or empty list yields a message with an empty agreement list.
     */
    public void sendAgreementList(List<IGGAgreement> agreementList) {
        ClientMsgPb.MsgAgreementListRes.Builder builder = ClientMsgPb.MsgAgreementListRes.newBuilder();
        if(agreementList != null && agreementList.size() > 0){
            for(IGGAgreement agreement : agreementList){
                ClientMsgPb.MsgAgreement.Builder msgBuilder = ClientMsgPb.MsgAgreement.newBuilder();
                msgBuilder.setUrl(agreement.getUrl());
                // Same precondition as in sendAgreementStatusResult: getType() must return a
                // number AgreementType defines.
                msgBuilder.setType(ClientMsgPb.MsgAgreement.AgreementType.valueOf(agreement.getType()));
                msgBuilder.setLocalizedName(agreement.getLocalizedName());
                builder.addAgreeList(msgBuilder);
            }
        }
        ClientMsgPb.MsgAgreementListRes msgAgreementListRes = builder.build();
        ProtocolMsg msg = new ProtocolMsg(20069, msgAgreementListRes);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Sends just the open-email result enum, with no log line.
     */
    public void sendOpenEmailResult(ClientMsgPb.MsgLocOpenEmailResponse.RESULT_OPEN_EMAIL resultOpenEmail) {
        ClientMsgPb.MsgLocOpenEmailResponse.Builder builder = ClientMsgPb.MsgLocOpenEmailResponse.newBuilder();
        builder.setMResult(resultOpenEmail);
        ClientMsgPb.MsgLocOpenEmailResponse msgLocOpenEmailResponse = builder.build();
        ProtocolMsg msg = new ProtocolMsg(20086, msgLocOpenEmailResponse);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Sends just the share result enum, with no log line.
     */
    public void sendShareResultToCpp(ClientMsgPb.MsgLocShareRes.RET_TPY ret_tpy) {
        ClientMsgPb.MsgLocShareRes.Builder builder = ClientMsgPb.MsgLocShareRes.newBuilder();
        builder.setRet(ret_tpy);
        ClientMsgPb.MsgLocShareRes msgLocShareRes = builder.build();
        ProtocolMsg msg = new ProtocolMsg(20082, msgLocShareRes);
        MsgMgr.getInstance().sendMessage(msg);
    }
}
