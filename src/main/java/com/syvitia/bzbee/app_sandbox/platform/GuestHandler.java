/*
 * Runs guest login through the account SDK's guest scene. checkCandidate reports whether a guest
 * account already exists, and a confirm dialog then offers to create a new one or to log into the
 * existing one, shown by nickname. On confirm, the server config is reloaded when switching
 * account, then it calls createAndLogin or login. A valid session goes to
 * AccountHandler.doAfterLogin. Each failure or cancel reaches the native side as sendSessionToCpp
 * with a null session and a LOGIN_RESULT code.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.utils.DialogTool;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.error.IGGException;

public class GuestHandler extends HandlerBase implements IplatformHandler {

	private static String TAG = "GuestHandler";

	@Override
	public boolean initialize(Activity mainActivity) {
		super.initialize(mainActivity);
		return true;
	}

	@Override
	public boolean startLogin(final boolean isSwitchAccount) {
		Log.d(TAG, "Begin login by guest.");
		final IGGGuestLoginScene scene = IGGAccountManagementGuideline.sharedInstance()
				.getAccountLoginScene(m_mainActivity).getGuestLoginScene();
		scene.checkCandidate(new IGGGuestLoginScene.IGGGuestLoginCheckingListener() {

			@Override
			public void onComplete(IGGException e, boolean isExisting, String guestNickname) {
				// A failed candidate check reports RESULT_FAILED and shows no dialog.
				if(e.isOccurred()) {
					notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_FAILED);
					Log.d(TAG, "GuestLoginCheckingListener Fail, errorCode = "+ e.getReadableUniqueCode());
					return;
				}

				if (!isExisting) {
					// New create
					DialogTool
					.createConfirmDialog(
							m_mainActivity,
							m_mainActivity.getResources().getString(
									R.string.Common_Prompt_Title),
									m_mainActivity
									.getResources()
									.getString(
											R.string.LoginScene_ThirdPartyAccount_Prompt_NewCreate),
											m_mainActivity.getResources().getString(
													R.string.Common_Prompt_Action_Confirm),
													m_mainActivity.getResources().getString(
															R.string.Common_Prompt_Action_Cancel),
															new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									// When switching account, the server config reload is started
									// before the guest account is created.
									if(isSwitchAccount == true) {
										AccountHandler.getInstance().loadServerConfig();
									}

									scene.createAndLogin(new IGGGuestLoginScene.IGGGuestCreateAndLoginListener() {

										@Override
										public void onComplete(IGGException exception, IGGSession session) {
											// An error gives RESULT_FAILED, and a missing or
											// invalid session gives RESULT_SESSION_NULL. Only a
											// valid session is handed on, together with
											// isSwitchAccount.
											if(exception.isOccurred()) {
												notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_FAILED);
												Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
												return ;
											}

											if((session == null) || (!session.isValid())) {
												notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_SESSION_NULL);
												Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
												return ;
											} else {
												if(session.isValid() == true) {
													AccountHandler.getInstance().doAfterLogin(session, isSwitchAccount);
												}
												return ;
											}
										}
									});
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling sends RESULT_USER_CANCEL and makes no SDK login
									// call.
									MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_USER_CANCEL, null);
									dialog.dismiss();
								}
							}, -1).show();
				
				} else {
					// Login confirm
					DialogTool
					.createConfirmDialog(
							m_mainActivity,
							m_mainActivity.getResources().getString(
									R.string.Common_Prompt_Title),
									String.format(
											m_mainActivity
											.getResources()
											.getString(
													R.string.LoginScene_ThirdPartyAccount_Prompt_LoginConfirm),
													guestNickname),
													m_mainActivity.getResources().getString(
															R.string.Common_Prompt_Action_Confirm),
															m_mainActivity.getResources().getString(
																	R.string.Common_Prompt_Action_Cancel),
																	new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									if(isSwitchAccount == true) {
										AccountHandler.getInstance().loadServerConfig();
									}
									// The result handling matches the create branch above:
									// RESULT_FAILED on error, RESULT_SESSION_NULL when there is no
									// valid session, and otherwise doAfterLogin.
									scene.login(new IGGGuestLoginScene.IGGGuestLoginListener() {

										@Override
										public void onComplete(IGGException exception, IGGSession session) {
											if(exception.isOccurred()) {
												notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_FAILED);
												Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
												return ;
											}

											if((session == null) || (!session.isValid())) {
												notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_SESSION_NULL);
												Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
												return ;
											} else {
												if(session.isValid() == true) {
													AccountHandler.getInstance().doAfterLogin(session, isSwitchAccount);
												}
												return ;
											}
										}
									});
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling the existing-account prompt also reports
									// RESULT_USER_CANCEL with no session.
									MsgToCppHandler.getInstance().sendSessionToCpp(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT.RESULT_USER_CANCEL, null);
									dialog.dismiss();
								}
							}, -1).show();
					
				}

			}
		});

		return true;
	}

	/**
	 * Returns true without reading the result; nothing is forwarded for guest login.
	 */
	@Override
	public boolean onActivityResultToHandler(int requestCode, int resultCode, Intent data) {
		return true;
	}

	@Override
	public boolean startBind() {
		return true;
	}
	
	/**
	 * Every failure result is sent with a null session.
	 */
	private void notifyGuestLoginFailed(ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT result) {
		MsgToCppHandler.getInstance().sendSessionToCpp(result, null);
	}
}
