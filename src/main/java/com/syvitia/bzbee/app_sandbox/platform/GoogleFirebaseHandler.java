/*
 * Forwards analytics events from the native side to Firebase Analytics. initialize registers this
 * singleton with MsgMgr for message id 20088 and keeps the activity whose application context
 * every logging helper needs, so it must run before any message arrives. Each message's protobuf
 * payload is parsed and its event id and three string parameters are written to logcat. The event
 * id then selects a helper, which fills a Bundle from those parameters and logs the event. Parsing
 * and conversion failures are caught and printed, so a bad message drops only that one event.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;

import java.io.IOException;

public class GoogleFirebaseHandler extends HandlerBase {
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static GoogleFirebaseHandler m_instance = new GoogleFirebaseHandler();
	/**
	 * Set only by initialize; until then every helper throws a NullPointerException when it reads
	 * the context, and its own catch swallows it.
	 */
	private SandboxActivity m_sandBoxActivity = null;
	
	private static String TAG = "GoogleFirebaseHandler"; 
	
	private GoogleFirebaseHandler(){
		
	}
	
	public static GoogleFirebaseHandler getInstance(){
		return m_instance;
	}
	
	public boolean initialize(SandboxActivity activity) {
		super.initialize(activity);
		
		m_sandBoxActivity = activity;
		
		// The callback is given by name as a string, so it has to keep matching
		// onGoogleFirebaseLog if that method is renamed.
		MsgMgr.getInstance().registerMessage(20088, GoogleFirebaseHandler.getInstance(), "onGoogleFirebaseLog");
		
		return true;
	}

	public void onGoogleFirebaseLog(int msgId, RawDataInputStream data) throws IOException {

		try {
			// Malformed bytes make parseFrom throw; the outer catch prints it and nothing is
			// logged.
			ClientMsgPb.MsgLocGoogleFirebaseLog message = ClientMsgPb.MsgLocGoogleFirebaseLog.parseFrom(data.getData());
			if(message == null) return;

			Log.d(TAG, "onGoogleFirebase: " + message.getMEventId());
			Log.d(TAG, "Parameter1: " + message.getParameter1());
			Log.d(TAG, "Parameter2: " + message.getParameter2());
			Log.d(TAG, "Parameter3: " + message.getParameter3());

			// Exact, case-sensitive string matches; an id that matches no branch is still written
			// to logcat but never reaches Firebase. For example "SIGN_UP" with parameter1 "email"
			// is logged as SIGN_UP with method "email".
			if(message.getMEventId().equals("SIGN_UP")){
				LogSignUp(message);
			} else if(message.getMEventId().equals("DAY2_RETENTION")){
				// DAY2_RETENTION and IGG_LAUNCH carry no parameters and are logged under their own
				// id.
				LogStandard(message.getMEventId());
			}else if(message.getMEventId().equals("IGG_LAUNCH")){
				LogStandard(message.getMEventId());
			}else if(message.getMEventId().equals("AND_ABOVE")){
				// The logged name is built from parameter1 rather than taken from the event id.
				LogAndroidAbove(message);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.TUTORIAL_BEGIN)){
				LogStandard(FirebaseAnalytics.Event.TUTORIAL_BEGIN);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.TUTORIAL_COMPLETE)){
				LogStandard(FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY)){
				LogSpendVirtualCurrency(message);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY)){
				LogEarnVirtualCurrency(message);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.LEVEL_UP)){
				LogLevelUp(message);
			}else if(message.getMEventId().equals(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT)){
				LogUnlockAchievement(message);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * Logs the given name with an empty Bundle; the message parameters are not used.
	 */
	private void LogStandard(String strEvent){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			analytics.logEvent(strEvent, params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogSignUp(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			// Only parameter1 is sent, as the sign-up method; parameters 2 and 3 are ignored.
			params.putString(FirebaseAnalytics.Param.METHOD, message.getParameter1());
			analytics.logEvent(message.getMEventId(), params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogAndroidAbove(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			// With parameter1 "8" the event name becomes "ANDROID_8_AND_ABOVE".
			analytics.logEvent(String.format("ANDROID_%s_AND_ABOVE", message.getParameter1()), params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogSpendVirtualCurrency(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, message.getParameter1());
			params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, message.getParameter2());
			// parameter3 must parse as a number: "120" becomes 120.0, while an empty or
			// non-numeric value throws NumberFormatException and the whole event is dropped.
			params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(message.getParameter3()));
			analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogEarnVirtualCurrency(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, message.getParameter1());
			// Here the amount comes from parameter2, because parameter1 holds the currency name
			// and there is no item name.
			params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(message.getParameter2()));
			analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogLevelUp(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.CHARACTER, message.getParameter1());
			// Long.valueOf accepts only whole numbers, so "5" becomes level 5, but "5.0" or ""
			// throws and the event is not logged.
			params.putLong(FirebaseAnalytics.Param.LEVEL, Long.valueOf(message.getParameter2()));
			analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void LogUnlockAchievement(ClientMsgPb.MsgLocGoogleFirebaseLog message){
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_sandBoxActivity.getApplicationContext());
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, message.getParameter1());
			analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
