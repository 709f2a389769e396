/*
 * Main game activity. Its static block loads the native libraries; onCreate gathers package
 * version and device data into GameEntry, initializes the platform layer through Initializer and
 * registers a listener that sends message 10004 through MsgMgr on each foreground or background
 * switch. Lifecycle calls, activity results, permission results and new intents are forwarded to
 * GameEntry and the platform handlers. setupForIGGPlatform configures the IGGSDK singleton and
 * starts its initialization either at once or after the storage permission answer; InitFinish then
 * loads server config and stores the device id.
 */
package com.syvitia.bzbee.app_sandbox;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.syvitia.android.craftlegend.R;
import com.syvitia.bzbee.app_sandbox.platform.AccountHandler;
import com.syvitia.bzbee.app_sandbox.platform.AlipayHandler;
import com.syvitia.bzbee.app_sandbox.platform.GooglePayHandler;
import com.syvitia.bzbee.app_sandbox.platform.MiscHandler;
import com.syvitia.bzbee.app_sandbox.platform.ObbDownloader;
import com.syvitia.bzbee.app_sandbox.platform.OtherFuncHandler;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.ProtocolMsg;
import com.syvitia.bzbee.static_app.ActivityBase;
import com.syvitia.bzbee.static_app.GameEntry;
import com.syvitia.bzbee.static_app.MultipleTouchProcessor;
import com.syvitia.bzbee.static_app.OpenGLESView;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.push.IGGMessageMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SandboxActivity extends ActivityBase{
	public final static String TAG = "SandboxActivity";

    /**
     * Request code of the storage permission prompts; onRequestPermissionsResult treats it as the
     * SDK path and forwards every other code to the handlers.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100; 
    
    /**
     * Set in onCreate and typed as Object, so callers must cast it; it is null until the first
     * onCreate.
     */
    private static Object instance = null;

    /** The follow-up of requestDeviceIdPermissions, run once the storage answer is handled. */
    private Runnable mDeviceIdPostProcess = null;
    
    static{
    	//加载tersafe2.so
		System.loadLibrary("tersafe2");
        // Both libraries load when the class is first loaded, before any onCreate runs; if either
        // is missing, class loading fails.
        System.loadLibrary("app_sandbox");
    }

    public static Object getInstance() {

        return instance;

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        instance = this;

        // Runs before super.onCreate, so GameEntry already holds the device model during the base
        // activity's creation work.
        Initializer.getInstance().preInitialize(this);

		super.onCreate(savedInstanceState);

		ObbDownloader.setContext(this);

		MultipleTouchProcessor.activityBase = this;

        String applicationName = "";
        // These defaults remain if the lookup throws, and any value set before the exception is
        // kept and passed on below.
        int versionCode = 0;
		String versionName = "";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);

			versionCode = packageInfo.versionCode;

			versionName = packageInfo.versionName;

			// labelRes is 0 when the label is a literal string rather than a resource; getString
			// then throws and is caught, so versionCode and versionName stay set while the name
			// stays empty.
			applicationName = getResources().getString(packageInfo.applicationInfo.labelRes);

        } catch (Exception e){
			Log.e("VersionInfo", "Exception", e);
		}

		// ObbDownloader gets the version code before GameEntry reads its OBB file path, and the
		// same code is stored as GameEntry's OBB version.
		ObbDownloader.setVersionCode(versionCode);

        GameEntry.setMainObbPath(ObbDownloader.getObbFilePath());
		GameEntry.setObbVersionCode(versionCode);
        GameEntry.setApplicationName(applicationName);
		GameEntry.setVersionName(versionName);

		String androidVersion = Build.VERSION.RELEASE;
		GameEntry.setAndroidVersion(androidVersion);

		Log.i("device info", "build model:" + Build.MODEL);
		Log.i("device info", "build manufacturer:" + Build.MANUFACTURER);
		Log.i("device info", "build brand:" + Build.BRAND);

        GameEntry.setNativeActivity(this);
        GameEntry.setDumpFilePath(getDumpFilePath());

		OpenGLESView.setObbAssetsDir(getFilesDir().getPath() + "/assets/");
		
		// Platform handlers are initialized only after GameEntry holds the activity, version and
		// path data.
		Initializer.getInstance().initialize(this);

        WeGamers.registerMessage();

		// 10004: local fore/background event message type
		setForebackgroundListener(new ActivityBase.Fore_BackgroundListener() {
			@Override
			public void onForeground() {
                // Both callbacks build the same message, differing only in the event value, and
                // send it directly through MsgMgr.
                ClientMsgPb.MsgLocForeBackgroundEvent.Builder builder = ClientMsgPb.MsgLocForeBackgroundEvent.newBuilder();
                builder.setEEvent(ClientMsgPb.ForeBackgroundEvent.FORE_GROUND_EVET);
                ClientMsgPb.MsgLocForeBackgroundEvent event = builder.build();
                ProtocolMsg msg = new ProtocolMsg(10004, event);
                Log.i(TAG, "onForeground: ");
                MsgMgr.getInstance().sendMessageDirct(msg);
			}

			@Override
			public void onBackground() {
                ClientMsgPb.MsgLocForeBackgroundEvent.Builder builder = ClientMsgPb.MsgLocForeBackgroundEvent.newBuilder();
                builder.setEEvent(ClientMsgPb.ForeBackgroundEvent.BACK_GROUND_EVET);
                ClientMsgPb.MsgLocForeBackgroundEvent event = builder.build();
                ProtocolMsg msg = new ProtocolMsg(10004, event);
                Log.i(TAG, "onBackground: ");
                MsgMgr.getInstance().sendMessageDirct(msg);
			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Called here and again in onConfigurationChanged, so the orientation is reapplied after
		// every configuration change.
		this.lockOrientation();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown of WeGamers and the pay handler runs before super.onDestroy, while the activity
        // is still valid.
        WeGamers.shutWeGamers();
		GooglePayHandler.getInstance().onDestory();
        super.onDestroy();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The message state is reported before erasure, because erasure overwrites messageId and
		// messageState.
		IGGMessageMarker.onMessageUpdateState(intent);
		erasureMessageInfo(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AccountHandler.getInstance().onActivityResultToAccoutHandler(requestCode,resultCode,data);
		AlipayHandler.getInstance().onActivityResult(requestCode, resultCode, data);
		GooglePayHandler.getInstance().onActivityResult(requestCode,resultCode, data);
	}
	
	/**
	 * Overwrites the extras instead of removing them, so later readers find an empty id and the
	 * state "0" rather than a missing key.
	 */
	private static void erasureMessageInfo(Intent intent){
		//Resetting the messageId to an empty value.
		intent.putExtra("messageId", "");
		//Resets the message state to the default value.
		intent.putExtra("messageState", "0");
	}

	public void openBrowser(String url)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// The chooser shows an app picker titled from select_browser each time instead of using a
		// default handler.
		this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.select_browser)));
	}

	public void openWebView(String url){

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		MyWebViewFragment myWebViewFragment = new MyWebViewFragment();

		Bundle bundle = new Bundle();

		bundle.putString("url", url);

		myWebViewFragment.setArguments(bundle);

		// The fragment goes into ActivityBase's mRelativeLayout on top of the game; onBackPressed
		// here doesn't pop fragments, so the fragment's close button is what removes it.
		transaction.add(this.mRelativeLayout.getId(), myWebViewFragment);

		transaction.commit();

	}

	/**
	 * Runtime permissions exist only from API 23. On older versions they are granted at install,
	 * so nothing is requested, as when storage is already granted: postProcess then runs at once,
	 * else after the answer.
	 */
	public void requestDeviceIdPermissions(final Runnable postProcess) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
			ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			postProcess.run();
			return;

		}

		// Only one callback is held: a second request before the answer replaces the first.
		mDeviceIdPostProcess = postProcess;
		checkPermission(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

	}

	/**
	 * Only REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS adds anything; any other code, or a storage
	 * permission that is already granted, leaves the list empty and nothing is requested.
	 */
	public void checkPermission(int code){

		List<String> permission = new ArrayList<>();

		if (code == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){

			int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED){
				permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

		}

		if (permission.size() > 0){

			ActivityCompat.requestPermissions(this, permission.toArray(new String[permission.size()]), code);

		}

	}

	/**
	 * An empty array, which the system delivers when the request was interrupted, counts as not
	 * granted; otherwise any DENIED entry fails, so {GRANTED, DENIED} gives false and {GRANTED}
	 * gives true.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults){

		if(grantResults.length <= 0){

			return false;

		}

		for(int i : grantResults){

			if (i == PackageManager.PERMISSION_DENIED){

				return false;

			}

		}


		Log.d(TAG, "hasAllPermissionsGranted 1");

		return true;

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){

			// Both branches initialize the SDK the same way; a denial is only logged, so the SDK
			// starts whether or not storage is granted.
			if(hasAllPermissionsGranted(grantResults)){

				IGGSDK.sharedInstance().setApplication(getApplication());
				IGGSDK.sharedInstance().initialize(new InitFinish());

			}else{

				Log.e(TAG, "Permission is Denied. Code: " + requestCode);

				IGGSDK.sharedInstance().setApplication(getApplication());
				IGGSDK.sharedInstance().initialize(new InitFinish());

			}

			// The pending callback is cleared before it runs, so it fires once even if running it
			// starts another request.
			if (mDeviceIdPostProcess != null) {
				Runnable postProcess = mDeviceIdPostProcess;
				mDeviceIdPostProcess = null;
				postProcess.run();
			}

		}else{

			// Every other request code goes to both handlers, each receiving the same result.
			OtherFuncHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

			MiscHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * All setters run before setApplication and initialize, so the SDK is configured when
	 * initialization starts; the same secret key is used as both the secret and the enhanced key.
	 */
	public void setupForIGGPlatform()
	{
		GameDelegate aDelegate = new GameDelegate();
		IGGSDK.sharedInstance().setGameDelegate(aDelegate);
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.IGG);
		String gameId = GameEntry.getGameId();
		IGGSDK.sharedInstance().setGameId(gameId);
		String secretKey = GameEntry.getScretKey();
		IGGSDK.sharedInstance().setSecretKey(secretKey);
		IGGSDK.sharedInstance().setEnhancedSecretKey(secretKey);

		String paymentKey = GameEntry.getPaymentKey();
		IGGSDK.sharedInstance().setPaymentKey(paymentKey);
		// Sender id for push notifications.
		IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");
		IGGSDK.sharedInstance().setPushMessageCustomHandle(getApplication(), false);
		IGGSDK.sharedInstance().setRegionalCenter(IGGSDKConstant.IGGIDC.SND);
		IGGSDK.sharedInstance().setDataCenter(IGGSDKConstant.IGGIDC.SND);

		// Set whether the game targets mainland China.
		boolean isChinaMainland = GameEntry.getIsChinaMainland();
		IGGSDK.sharedInstance().setChinaMainland(isChinaMainland);

		//Set use external SD card
		IGGSDK.sharedInstance().setUseExternalStorage(true);

		IGGSDK.sharedInstance().setSwitchHttps(true);
		
		IGGSDK.sharedInstance().setApplication(getApplication());
		
		// The SDK is initialized after the storage permission request, or right away if not needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED ) {

			// While this request is pending, onRequestPermissionsResult calls initialize when the
			// answer arrives, whether it is granted or not.
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

		}else {

			IGGSDK.sharedInstance().initialize(new InitFinish());
		}
	}

	public void setupForMChinaMainlandPlatform() {

	}

    @Override
	protected void onPause() {
		super.onPause();
		// The base class is paused first, then GameEntry and WeGamers; onResume uses the same
		// order.
		GameEntry.onPause();
		WeGamers.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GameEntry.onResume();
		WeGamers.onResume();
		// getIntent returns the intent that launched the activity, so its push message fields are
		// reported and erased on each resume.
		Intent intent = this.getIntent();
		IGGMessageMarker.onMessageUpdateState(intent);
		erasureMessageInfo(intent);
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity or pops fragments; it only
		// sends a message through MiscHandler.
		MiscHandler.getInstance().sendBackPressedMsg();

		Log.d(TAG, "按下了back键   onBackPressed()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.lockOrientation();
	}

	void lockOrientation()
	{
		// Every other device returns without changing the requested orientation.
		if (Build.MODEL.equals("SM-J610F") && Build.MANUFACTURER.equals("samsung")) // Samsung JPlus8 will recheck Orientation after change configuration.
		{
			// in Landscape dialog, the orientation will not check until come back foreground.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// so lock the orientation at that time.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
	}
	
	/**
	 * Answers the SDK's queries with fixed values: character id "1", level "1" and server id 1.
	 */
	public class GameDelegate implements IGGGameDelegate{
		@Override
		public IGGCharacter getCharacter() {
			IGGCharacter character = new IGGCharacter();
			character.setCharId("1");
			character.setCharName("name");
			character.setLevel("1");
			return character;
		}

		@Override
		public IGGServerInfo getServerInfo() {
			IGGServerInfo serverInfo = new IGGServerInfo();
			serverInfo.setServerId(1);

			return serverInfo;
		}

		@Override
		public Map<String, String> getCustomInfo() {
			// No custom information is collected.
			return null;
		}
	}
	
	/**
	 * A new instance is passed to every initialize call; server config is loaded first, then
	 * GameEntry gets the device id, and processIGGSDKinitFinish runs last.
	 */
	public class InitFinish implements IGGSDK.IGGSDKinitFinishListener{

		@Override
		public void finish() {

			AccountHandler.getInstance().loadServerConfig();

			// The guest device id is stored in GameEntry before processIGGSDKinitFinish, so it is
			// already set when that call runs.
			GameEntry.setDeviceId(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());

			AccountHandler.getInstance().processIGGSDKinitFinish();

			Log.i(TAG, "IGGSDKinitFinishListener");
		}
		
	}

}
