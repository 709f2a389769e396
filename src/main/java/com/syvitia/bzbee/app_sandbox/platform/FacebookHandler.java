/*
 * Drives Facebook login and bind through one LoginManager callback registered in initialize.
 * startLogin and startBind set m_operateType before opening the Facebook screen, so the shared
 * callback can route the token to AccountHandler's login or bind. Failures go to MsgToCppHandler,
 * as a null session or as a bound-state result. Sharing reuses the same CallbackManager, so
 * initialize must run before any other call, and activity results must be fed to
 * onActivityResultToHandler for either flow to finish.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.PlatFormType;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login, bind and share. The Facebook login screen returns through
 * onActivityResultToHandler, and its access token is handed to AccountHandler.
 */
public class FacebookHandler extends HandlerBase implements IplatformHandler {

	private static String TAG = "FacebookHandler";

	/**
	 * Created in initialize and used by both the login callback and every share dialog.
	 */
	private CallbackManager m_callbackManager;
	/**
	 * Remembers which flow started, because the login result does not say whether it was login
	 * or bind.
	 */
	private OperateType m_operateType;

	@Override
	public boolean initialize(Activity activity) {
		super.initialize(activity);

		m_callbackManager = CallbackManager.Factory.create();
		// LoginManager is a singleton and the callback reads m_operateType only when the result
		// arrives, so a second startLogin or startBind issued before then changes where that
		// result goes.
		LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String token = loginResult.getAccessToken().getToken();
				// A null or empty token counts as failure.
				if (TextUtils.isEmpty(token)) {
					// This calls the anonymous callback's own onError, so an empty token takes the
					// same bind-or-login failure path as a Facebook error.
					onError(new FacebookException("Get Token Fail."));
				} else if (m_operateType == OperateType.BIND) {
					bindByFacebookAccount(token);
				} else {
					loginByFacebookAccount(token);
				}
			}

			@Override
			public void onCancel() {
				// A cancelled bind is reported the same as a failed one, BOUND_FAILED with an
				// empty id; only login tells cancel (RESULT_USER_CANCEL) apart from failure
				// (RESULT_FAILED).
				if (m_operateType == OperateType.BIND) {
					notifyFacebookBindFailed(ClientMsgPb.BoundState.BOUND_FAILED, "");
				} else {
					notifyFacebookLoginFailed(LOGIN_RESULT.RESULT_USER_CANCEL);
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "Facebook login error: " + error.getMessage());
				if (m_operateType == OperateType.BIND) {
					notifyFacebookBindFailed(ClientMsgPb.BoundState.BOUND_FAILED, "");
				} else {
					notifyFacebookLoginFailed(LOGIN_RESULT.RESULT_FAILED);
				}
			}
		});

		return true;
	}

	@Override
	public boolean startLogin(boolean bForceShowLoginUI) {
		Log.d(TAG, "Begin login by Facebook.");

		// Set before the screen opens, because the callback runs later and routes by this value.
		m_operateType = OperateType.LOGIN;

		showFacebookLogin();

		return true;
	}

	@Override
	public boolean startBind() {
		Log.d(TAG, "Begin bind by Facebook.");
		// Set before the early return, so any later login result is still treated as a bind.
		m_operateType = OperateType.BIND;
		// A session already logged in through Facebook is reported as bound without asking the
		// server.
		if (IGGSession.currentSession.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK) {
			notifyFacebookBindFailed(ClientMsgPb.BoundState.HAS_BEEN_BOUND, IGGSession.currentSession.getIGGId());
			return true;
		}
		// Queries the server for existing Facebook bindings. The login screen opens only when the
		// query has no error and the list is null or empty.
		IGGSession.currentSession.requestBindingProfile("facebook", new IGGSession.CheckBoundResultListener() {
			@Override
			public void onComplete(IGGException error, List<String> list) {
				if (error.isOccurred()) {
					Log.d(TAG, "error code: " + error.getReadableUniqueCode() + ", " + error.getUnderlyingException().getCode());
					notifyFacebookBindFailed(ClientMsgPb.BoundState.BOUND_FAILED, "");
				} else if (list != null && list.size() > 0) {
					// The account already has a Facebook binding.
					showToast("Your Account has bound by other accounts");
					notifyFacebookBindFailed(ClientMsgPb.BoundState.HAS_BEEN_BOUND, IGGSession.currentSession.getIGGId());
				} else {
					showFacebookLogin();
				}
			}
		});
		return true;
	}

	@Override
	public boolean onActivityResultToHandler(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResultToHandler requestCode:" + requestCode + "  resultCode:" + resultCode);
		// The boolean from the CallbackManager says whether it handled this request code, which
		// tells the caller whether the result belonged to Facebook.
		return m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shares the link with its caption, title and text, and answers 20082 with the outcome.
	 */
	public void facebookShare(String url, String caption, String title, String content) {
		// A new dialog is built for each share, but its callback is registered on the shared
		// m_callbackManager, so share results also arrive through onActivityResultToHandler.
		ShareDialog shareDialog = new ShareDialog(m_mainActivity);
		shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				MsgToCppHandler.getInstance().sendShareResultToCpp(ClientMsgPb.MsgLocShareRes.RET_TPY.RET_SUCCESS);
			}

			@Override
			public void onCancel() {
				MsgToCppHandler.getInstance().sendShareResultToCpp(ClientMsgPb.MsgLocShareRes.RET_TPY.RET_CANCEL);
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "Facebook share error: " + error.getMessage());
				MsgToCppHandler.getInstance().sendShareResultToCpp(ClientMsgPb.MsgLocShareRes.RET_TPY.RET_FAILED);
			}
		});

		// The caption becomes the quote and the content becomes the description of the shared
		// link.
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(caption)
				.setContentTitle(title)
				.setContentDescription(content)
				.build();
		shareDialog.show(linkContent);
	}

	private void showFacebookLogin() {
		// Requests read permission for public_profile and email; the outcome arrives in the
		// callback registered in initialize.
		LoginManager.getInstance().logInWithReadPermissions(m_mainActivity, Arrays.asList("public_profile", "email"));
	}

	private void loginByFacebookAccount(String token) {
		IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
		// Tagged "facebook", the same platform string that startBind uses to query bindings.
		profile.setPlatform("facebook");
		profile.setToken(token);
		AccountHandler.getInstance().loginByThirdAccount(profile, IGGSDKConstant.IGGLoginType.FACEBOOK);
	}

	private void bindByFacebookAccount(String token) {
		IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
		profile.setPlatform("facebook");
		profile.setToken(token);
		AccountHandler.getInstance().bindByThirdAccount(profile);
	}

	private void notifyFacebookLoginFailed(LOGIN_RESULT result) {
		// Failure is signalled by sending a null session with the result code.
		MsgToCppHandler.getInstance().sendSessionToCpp(result, null);
	}

	/**
	 * Every bind failure and the already-bound case pass through here. iggId holds the current
	 * session's id only for HAS_BEEN_BOUND and is empty for BOUND_FAILED.
	 */
	private void notifyFacebookBindFailed(ClientMsgPb.BoundState result, String iggId) {
		MsgToCppHandler.getInstance().sendBoundResultToCpp(result, PlatFormType.FACEBOOK, iggId);
	}
}
