/*
 * Lazily created singleton that prepares the activity's platform layer in two steps. preInitialize
 * stores the activity and passes the device model string to GameEntry. initialize then hands the
 * same activity to the message manager, the preferences manager and each platform handler in a
 * fixed order, and finally sets the initialized flag. SandboxActivity.onCreate calls preInitialize
 * before its superclass onCreate and calls initialize only after GameEntry has received the
 * version and path data.
 */
package com.syvitia.bzbee.app_sandbox;

import android.os.Build;
import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.AccountHandler;
import com.syvitia.bzbee.app_sandbox.platform.AdsHandler;
import com.syvitia.bzbee.app_sandbox.platform.AlipayHandler;
import com.syvitia.bzbee.app_sandbox.platform.AppsFlyerHandler;
import com.syvitia.bzbee.app_sandbox.platform.FacebookEventHandler;
import com.syvitia.bzbee.app_sandbox.platform.GoogleFirebaseHandler;
import com.syvitia.bzbee.app_sandbox.platform.GooglePayHandler;
import com.syvitia.bzbee.app_sandbox.platform.MiscHandler;
import com.syvitia.bzbee.app_sandbox.platform.OtherFuncHandler;
import com.syvitia.bzbee.app_sandbox.platform.ShowViewHandler;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.utils.PreferencesMgr;
import com.syvitia.bzbee.static_app.GameEntry;

public class Initializer {

	public static final String TAG = "Initializer";

	private static Initializer s_Instance = null;
	
	private SandboxActivity m_Activity = null;
	
	private boolean m_initialized = false;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static Initializer getInstance() {
		if (null == s_Instance) {
			s_Instance = new Initializer();
		}
		
		return s_Instance;
	}
	
	public boolean preInitialize(SandboxActivity activity) {
		m_Activity = activity;

		try {
			String deviceModel = Build.MODEL;

			// The null check means GameEntry.setDeviceModel always receives a non-null string, an
			// empty one when the model is unknown.
			if (deviceModel == null) {
				deviceModel = "";
			}

			Log.d(TAG, deviceModel);
			GameEntry.setDeviceModel(deviceModel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true in every case: any exception from reading or passing the model is printed
		// and swallowed, so startup goes on.
		return true;
	}

	public boolean initialize(SandboxActivity activity) {		
		m_Activity = activity;
		
		// The message and preferences managers are set up before any handler, so a handler that
		// uses them inside its own initialize finds them already set.
		MsgMgr.getInstance().initialize(m_Activity);
		
		PreferencesMgr.getInstance().initialize(m_Activity);
		
		AccountHandler.getInstance().initialize(m_Activity);
		
		AlipayHandler.getInstance().initialize(m_Activity);
		
		GooglePayHandler.getInstance().initialize(m_Activity);

		ShowViewHandler.getInstance().initialize(m_Activity);
		
		MiscHandler.getInstance().initialize(m_Activity);

		OtherFuncHandler.getInstance().initialize(m_Activity);

		AdsHandler.getInstance().initialize(m_Activity);

		FacebookEventHandler.getInstance().initialize(m_Activity);

		AppsFlyerHandler.getInstance().initialize(m_Activity);

		GoogleFirebaseHandler.getInstance().initialize(m_Activity);
		
		m_initialized = true;
				
		Log.d(TAG, "initialize finish.");
		
		return true;
	}
}
