/*
 * Runs Google account sign-in and account binding, handing the resulting OAuth token to
 * AccountHandler. startLogin and startBind record which flow is pending in m_operateType and open
 * the system account picker with their own request code. The picker's result returns through
 * onActivityResultToHandler, which stores the chosen account name and fetches a token on a worker
 * thread. If Google needs the user's consent first, the consent screen comes back with
 * REQUEST_AUTHORIZATION, and the stored flow type decides which retry runs. startBind first asks
 * the SDK session whether this account already has a Google binding and stops early if it does.
 * Every failure is sent to the native side through MsgToCppHandler, as a session result for login
 * or a bound state for bind.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.PlatFormType;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

import java.util.List;

public class GoogleHandler extends HandlerBase implements IplatformHandler {

	private static String TAG = "GoogleHandler"; 
	
	/**
	 * These three request codes must stay distinct, since they are the only thing
	 * onActivityResultToHandler uses to tell picker, bind and consent results apart.
	 */
	static public final int REQ_SIGN_IN_REQUIRED = 55664; 
	static public final int REQ_BIND_REQUIRED = 55665; 
	public static final int REQUEST_AUTHORIZATION = 2;
	
	/**
	 * Written from the picker result on the main thread and read by the token worker thread.
	 */
	private String m_emailSelected = null; 
	/**
	 * Needed because the consent result carries no flow of its own; only this field tells which
	 * flow to retry or fail.
	 */
	private OperateType m_operateType;
	@Override
	public boolean initialize(Activity activity) {
		super.initialize(activity);
		
		return true;
	}

	@Override
	public boolean startLogin(boolean iggTcageSwitchOn) {
		Log.d(TAG, "Begin login by Google.");
		
		m_operateType = OperateType.LOGIN; 
		
		showGoogleAccount(REQ_SIGN_IN_REQUIRED);
		
		return true; 
	}

	@Override
	public boolean startBind() {
		Log.d(TAG, "Begin bind by Google.");
		m_operateType = OperateType.BIND; 
		// A session already signed in through Google Play counts as bound: the current IGG id is
		// reported as HAS_BEEN_BOUND and no picker is shown.
		if (IGGSession.currentSession.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
			notifyGooglePlayBindFailed(ClientMsgPb.BoundState.HAS_BEEN_BOUND,IGGSession.currentSession.getIGGId() );
            return true;
		}
		// The answer arrives asynchronously, so startBind returns true before any picker is shown
		// or any failure is reported.
		IGGSession.currentSession.requestBindingProfile("googleplus", new IGGSession.CheckBoundResultListener() {
			@Override
			public void onComplete(IGGException error, List<String> list ) {
				if (error.isOccurred()) {
					Log.d(TAG, "error code: "+error.getReadableUniqueCode()+ ", " +error.getUnderlyingException().getCode());
					notifyGooglePlayBindFailed(ClientMsgPb.BoundState.BOUND_FAILED,"");
				} else {
					// A non-empty list of existing bindings is reported as HAS_BEEN_BOUND with the
					// current IGG id.
					if (list != null && list.size() > 0) {
                        showToast("Your Account has bound by other accounts");
                        notifyGooglePlayBindFailed(ClientMsgPb.BoundState.HAS_BEEN_BOUND,IGGSession.currentSession.getIGGId() );
                    } else {
                        if (IGGSession.currentSession == null) {
                            showToast("current session is null, please relogin!");
                            notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_SESSION_NULL);
                            return;
                        }
                        // The picker opens only when the query succeeded and found no existing
                        // binding.
                        showGoogleAccount(REQ_BIND_REQUIRED);
                    }


				}
			}
		});
		return true;
	}

	@Override
	public boolean onActivityResultToHandler(int requestCode, int resultCode,
			Intent data) {
		
		Log.d(TAG, "onActivityResultToHandler requestCode:"+requestCode +"  resultCode:"+resultCode);
		
		if (REQ_SIGN_IN_REQUIRED == requestCode) { //Login 
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen account name, which getGoogleAccountToken later
				// uses as the account for GoogleAuthUtil.getToken.
				m_emailSelected = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				requestTokenForLogin(); 
			} else if (resultCode == Activity.RESULT_CANCELED) {                    
                 // Cancelling the picker reports RESULT_USER_CANCEL; any other non-OK code reports
                 // RESULT_FAILED.
                 notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_USER_CANCEL);
            } else {
            	 notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_FAILED);
            }

		} else if (REQ_BIND_REQUIRED == requestCode) { //Bind
			if (resultCode == Activity.RESULT_OK) {
				m_emailSelected = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				requestTokenForBind();
			} else {
				// For bind, every non-OK result maps to BOUND_FAILED with an empty IGG id.
				notifyGooglePlayBindFailed(ClientMsgPb.BoundState.BOUND_FAILED,"");
			}
		} else if (REQUEST_AUTHORIZATION == requestCode) {
            // Consent was granted, so the token fetch is retried for the stored flow. Otherwise
            // the stored flow fails as when its picker is cancelled.
            if(resultCode == Activity.RESULT_OK){
                 if(m_operateType == OperateType.BIND){
                    requestTokenForBind();
                } else {
                    requestTokenForLogin(); 
                }
            } else if (m_operateType == OperateType.BIND) {
                notifyGooglePlayBindFailed(ClientMsgPb.BoundState.BOUND_FAILED,"");
            } else {
                notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_USER_CANCEL);
            }
        }
		
		// Returns true for every request code, including ones this handler did not start.
		return true;
	}
	
	private void showGoogleAccount(int requestCode) {
		try {
            // Only accounts of type "com.google" are offered; passing false means the chooser is
            // not forced to appear every time.
            Intent intent = AccountPicker.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{"com.google"},
                    false, null,
                    null, null, null);

            m_mainActivity.startActivityForResult(intent, requestCode);

        } catch (Exception e) {
        	// A launch failure is reported as a login RESULT_FAILED, whichever flow opened the
        	// picker.
        	notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_FAILED);
        	showToast("com.google.android.gms not found.");
            
        }	
	}
	
	private void requestTokenForBind() {
		getGoogleAccountToken(OperateType.BIND); 
	}
	
	private void requestTokenForLogin() {
		getGoogleAccountToken(OperateType.LOGIN); 
	}
	
	/**
	 * GoogleAuthUtil.getToken blocks on the network, so it runs on a new thread; the flow type is
	 * passed as a final argument rather than read from m_operateType.
	 */
	private void getGoogleAccountToken(final OperateType operateType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The "oauth2:" prefix followed by space-separated scope URLs asks for one token
				// that covers both the profile scope and the email scope.
				String scope = "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(m_mainActivity, m_emailSelected, scope);
                    // Removes this token from the local cache right after reading it, so the next
                    // getToken call does not return the cached value; the string itself is still
                    // passed on below.
                    GoogleAuthUtil.invalidateToken(m_mainActivity, token);
                } catch (UserRecoverableAuthException userAuthException) {
                    // Launched from the worker thread; the consent result comes back under
                    // REQUEST_AUTHORIZATION, where m_operateType picks the retry.
                    m_mainActivity.startActivityForResult(userAuthException.getIntent(), REQUEST_AUTHORIZATION);
                    Log.d(TAG, "isFirstAuthorize, call bindToGooglePlay repeatly.");
                    return;
                } catch (Exception e) {
                	notifyTokenFailed(operateType);
                	showToast("Error, Get Token Fail.");
                    return;
                }
                // A null or empty token fails the flow just as an exception does.
                if (!TextUtils.isEmpty(token)) {
	                if (operateType == OperateType.LOGIN) {
	                	loginByGoogleAccount(token); 
	                } else if (operateType == OperateType.BIND){
	                	bindByGoogleAccount(token); 
	                }
                } else {
                	notifyTokenFailed(operateType);
                	showToast("Get Token Fail.");
                }
				
			}
		}).start();
	}
	
	private void loginByGoogleAccount(String token) {
		IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
		profile.setPlatform("googleplus");
		profile.setToken(token);
		// The login outcome is reported by AccountHandler, not by this class.
		AccountHandler.getInstance().loginByThirdAccount(profile,IGGSDKConstant.IGGLoginType.GOOGLE_PLAY);
		
	}
	
	private void bindByGoogleAccount(String token) {
		IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
		profile.setPlatform("googleplus");
		profile.setToken(token);
		AccountHandler.getInstance().bindByThirdAccount(profile);
		
	}
	
	private void notifyGooglePlayLoginFailed(LOGIN_RESULT result) {
		// A failed login sends the result code with a null session.
		MsgToCppHandler.getInstance().sendSessionToCpp(result,null);
	}
	
	private void notifyGooglePlayBindFailed(ClientMsgPb.BoundState result,String iggId) {
		// The IGG id is empty for BOUND_FAILED and is the current session's id for HAS_BEEN_BOUND.
		MsgToCppHandler.getInstance().sendBoundResultToCpp(result, PlatFormType.GOOGLE_PLAY, iggId);
	}

	/** A failed token fetch fails the flow that asked for it. */
	private void notifyTokenFailed(OperateType operateType) {
		if (operateType == OperateType.BIND) {
			notifyGooglePlayBindFailed(ClientMsgPb.BoundState.BOUND_FAILED,"");
		} else {
			notifyGooglePlayLoginFailed(LOGIN_RESULT.RESULT_FAILED);
		}
	}

}
