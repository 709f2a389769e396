/*
 * Connects account requests that arrive as numbered protocol messages to the account SDK and to
 * the per-platform handlers, and reports results back through MsgToCppHandler and MsgMgr.
 * initialize registers each message id against a method name, then sets up the sub-handlers and
 * the three runnables. The message methods parse a protobuf request and then either run a login or
 * bind runnable or call the SDK directly. A login request that arrives before SDK setup finishes
 * is parked in m_delayLogin and m_eIGGLoginType, and processIGGSDKinitFinish replays it. The
 * singleton keeps shared state across calls: the chosen platform handler (which also receives
 * activity results), the switch-account flag and the SDK init stage.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.BoundState;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb.MsgLocPlatformResponseSession.LOGIN_RESULT;
import com.syvitia.bzbee.app_sandbox.platform.network.ProtocolMsg;
import com.syvitia.bzbee.app_sandbox.platform.network.RunnableEx;
import com.syvitia.bzbee.app_sandbox.platform.utils.DialogTool;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.util.DeviceUtil;

import java.io.IOException;
import java.util.List;

/**
 * m_mainActivity is not declared here and comes from HandlerBase. It is used throughout for
 * network checks, dialogs, resources, SDK scenes and the casts to SandboxActivity.
 */
public class AccountHandler extends HandlerBase
{

	public static final String TAG = "AccountHandler";
    /**
     * This value is sent in the account-info reply as its ordinal, so NONE is 0,
     * BIND_CURRENT_DEVICE is 1 and BIND_NO_CURRENT_DEVICE is 2. Reordering the constants changes
     * the numbers the receiver sees.
     */
    public enum GuestBindState{
        NONE,            // 未绑定
        BIND_CURRENT_DEVICE,    // 绑定当前登陆设备
        BIND_NO_CURRENT_DEVICE// 绑定不当前登陆设备
    };

	/**
	 * Holds the platform last requested by processLogin, processBind or processAutoLogin.
	 * processIGGSDKinitFinish reads it to decide which parked login to replay.
	 */
	private IGGSDKConstant.IGGLoginType 	m_eIGGLoginType = IGGSDKConstant.IGGLoginType.NONE;
	/**
	 * Created in initialize with the no-argument constructor, so it posts to the looper of the
	 * thread that called initialize. Here it is used only to delay the login runnables by 100 ms.
	 */
	Handler handler;
	private Runnable autoLoginRunnable = null;
	/**
	 * Both runnables are built once in initialize and reused. Callers must call setePlatform
	 * before each run, because run switches on getePlatform.
	 */
	private RunnableEx loginRunnable;
	private RunnableEx bindRunnable;
	
	/**
	 * This is the platform handler chosen most recently by login, bind, share or session expiry.
	 * Activity results are routed to it.
	 */
	private IplatformHandler  m_platformHandler = null; 
	private FacebookHandler   m_facebookHandler = new FacebookHandler();
	private GoogleHandler     m_googleHandler = new GoogleHandler();
	private GuestHandler      m_guestHandler = new GuestHandler();
	private EmailLoginHandler m_emailLoginHandler = new EmailLoginHandler();
	
	/**
	 * Marks whether the current login is an account switch. processLogin sets it (always false for
	 * Email), processAutoLogin clears it, and loginByThirdAccount reads it and then resets it.
	 */
	private boolean m_isSwitch = false;
    private int m_isSdkInitFinish = 0; //0 not started, 1 initializing, 2 init finish
    /**
     * Set when a login request arrives before the SDK init stage reaches 2. It is cleared when
     * processIGGSDKinitFinish replays the request, and also when processSDKInit starts a new init.
     */
    private boolean m_delayLogin = false;
    
	/**
	 * Eagerly created, and the private constructor makes it the only instance. initialize must run
	 * on it before any registered message arrives, because handler and the runnables stay null
	 * until then.
	 */
	private static AccountHandler m_instance = new AccountHandler();
	
	private AccountHandler(){}
	public static AccountHandler getInstance() 
	{
		return m_instance;
	}

	public boolean initialize(Activity activity)
	{
		super.initialize(activity);

		handler =new Handler(){	 
            @Override
            public void handleMessage(Message msg){
               super.handleMessage(msg);

                switch(msg.what)
                {
                case 1:
                	
                	break;
                    
                }
            }};
		
		//注册协议
		MsgMgr.getInstance().registerMessage(10000, this, "processAutoLogin");
		// Each id is bound to a method name given as a string, so these methods are reached
		// indirectly; that is why they suppress unused warnings. Renaming a method must be
		// mirrored here, and every target takes (int, RawDataInputStream).
		MsgMgr.getInstance().registerMessage(10001, this, "processLogin");
		MsgMgr.getInstance().registerMessage(10002, this, "processBind");
        MsgMgr.getInstance().registerMessage(20001, this, "processOpenUrl");
        MsgMgr.getInstance().registerMessage(10007, this, "processRealName");
        MsgMgr.getInstance().registerMessage(10013, this, "invalidAccount");
        MsgMgr.getInstance().registerMessage(20073, this, "reloadServerConfig");
        MsgMgr.getInstance().registerMessage(20087, this, "processGetAccountInfo");
        MsgMgr.getInstance().registerMessage(20080, this, "processSDKInit");
        
        MsgMgr.getInstance().registerMessage(20081, this, "onShareToPlatform");

		// All four sub-handlers get the same activity. The runnables built below only reference
		// them when run.
		m_facebookHandler.initialize(activity);
		m_googleHandler.initialize(activity);
		m_guestHandler.initialize(activity);
		m_emailLoginHandler.initialize(activity);
		
		initLoginRunnable();
		initBindRunnable();
		initAutoLoginRunnable();
		
		return true;
	}

	/**
	 * Marks SDK init as finished (stage 2) and replays a login that was parked while init was
	 * pending. Email goes through loginRunnable and GUEST through autoLoginRunnable, both posted
	 * 100 ms later on handler. Any other parked type only has its flag cleared, so no login starts
	 * and no result is sent.
	 */
	public void processIGGSDKinitFinish()
    {
        m_isSdkInitFinish = 2;
        Log.d(TAG,"processIGGSDKinitFinish 1");
        if(m_delayLogin == true)
        {
            m_delayLogin = false;
            switch(m_eIGGLoginType)
            {
            case Email:
                // The platform is set again because the shared runnable may have last run with a
                // different one.
                loginRunnable.setePlatform(m_eIGGLoginType);
                handler.postDelayed(loginRunnable,100);
                break;
            case GUEST:
                handler.postDelayed(autoLoginRunnable,100);
                break;
            case FACEBOOK:
            case GOOGLE_PLAY:
            default:
                break;
            }
        }
    }
	
	/**
	 * Builds the silent-login runnable. When offline it answers RESULT_FAILED at once. Otherwise
	 * it installs a session-expiry delegate, picks the platform handler matching the SDK's cached
	 * session, starts IGGLogin and forwards the outcome.
	 */
	private void initAutoLoginRunnable()
	{
		autoLoginRunnable = new Runnable() {
	        public void run() {

	            // Connectivity is checked when the runnable runs, which is up to 100 ms after it
	            // was posted.
	            if (!DeviceUtil.isNetworkConnected(m_mainActivity))
	            {
	                MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
	                return;
	            }

	            // The delegate is replaced on every run. On expiry it points m_platformHandler at
	            // the expired session's platform, so later activity results go to that handler;
	            // for any other type the handler stays unchanged. It then reports
	            // RESULT_SESSION_LOSE_EFFECT with the expired session.
	            IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {
					
					@Override
					public void onSessionExpired(IGGSession expiredSession) {
						switch(expiredSession.getLoginType())
						{
						case FACEBOOK:
							m_platformHandler = m_facebookHandler;
							break;
						case GOOGLE_PLAY:
							m_platformHandler = m_googleHandler;
							break;
						case GUEST:
							m_platformHandler = m_guestHandler;
							break;
						default:
							break;
						}
						
						MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_SESSION_LOSE_EFFECT, expiredSession);
					}
				});
	            
	            // 调用IGGSDK登录功能
	            IGGLoginListener loginListener = new IGGLoginListener() {
	                @Override
	                public void onLoginFinished(IGGException exception, IGGSession session) {

	                		// An error or a null session sends RESULT_FAILED, and a valid session
	                		// goes to doAfterLogin as a non-switch login. A non-null session that
	                		// is not valid matches no branch and sends nothing.
	                		if (exception.isOccurred()) {
	                			Log.e(TAG, "error type :" + exception.getCode());
                                MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
	                		}
	                		else if(session == null)
	                		{
	                			MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
	                		}
	                		else if (session.isValid()) 
	                		{
                                doAfterLogin(session,false);
	                		}
	                }
	            };
	 
	            // 开始IGGSDK登录功能
	            IGGSession session = IGGSession.currentSession;
	            // Facebook and Google sessions use their own handlers. A guest session, any other
	            // type, a NONE type or no session all fall back to the guest handler.
	            if(session != null && session.getLoginType() != IGGSDKConstant.IGGLoginType.NONE)
	            {
	            	switch(session.getLoginType())
	            	{
	            	case FACEBOOK:
	            		m_platformHandler = m_facebookHandler;
	            		break;
	            	case GOOGLE_PLAY:
	            		m_platformHandler = m_googleHandler;
	            		break;
	            	case GUEST:
	            		m_platformHandler = m_guestHandler;
	            		break;
	            	default:
	            		m_platformHandler = m_guestHandler;
	            		break;
	            	}
	            }
	            else
	            {
	            	m_platformHandler = m_guestHandler;
	            }
	            
	            // If start throws, the catch still sends RESULT_FAILED so the requester gets an
	            // answer.
	            try {
                    IGGLogin.sharedInstance().start(loginListener);
                } catch (Exception e) {
                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
                    Log.e(TAG, e.getMessage());
                }
	        }
	    };
	    
	}
	
	/**
	 * Binding is handled only for Facebook and Google. The chosen handler becomes
	 * m_platformHandler, so its activity result is routed back, and then it starts its bind flow.
	 * Any other platform does nothing, and no bind result is sent.
	 */
	private void initBindRunnable()
	{
		bindRunnable = new RunnableEx() {
	        public void run() {
	        	switch (getePlatform()) 
	            {
	                case FACEBOOK:
	                	m_platformHandler = m_facebookHandler;
	                	m_facebookHandler.startBind();
	                	break;
	                case GOOGLE_PLAY:
	                	m_platformHandler = m_googleHandler;
	                	m_googleHandler.startBind();
	                	break;
                    default:
                        break;
	            }
	        }
	    };
	    
	}
	
	/**
	 * Offline sends RESULT_FAILED. Otherwise the handler for the requested platform becomes
	 * m_platformHandler and starts its login with the current m_isSwitch; an unknown platform does
	 * nothing.
	 */
	private void initLoginRunnable()
	{
		loginRunnable = new RunnableEx() {
	        public void run() {

	        	if (!DeviceUtil.isNetworkConnected(m_mainActivity)) 
	        	{
                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
	        	 	return; // 网络不可用
	        	}
	        	 
	        	Log.d(TAG, "loginRunnable run platform: " + getePlatform().toString());
	            switch (getePlatform()) 
	            {

	                case FACEBOOK:
	                 	m_platformHandler = m_facebookHandler;
	                	m_facebookHandler.startLogin(m_isSwitch);
	                	break;
	                case GUEST:
	                    	m_platformHandler = m_guestHandler;
	                	m_guestHandler.startLogin(m_isSwitch);
	                    break;
	                case GOOGLE_PLAY:
	                    	m_platformHandler = m_googleHandler;
	                	m_googleHandler.startLogin(m_isSwitch);
                        break;
	                case Email:
	                    	m_platformHandler = m_emailLoginHandler;
	                	m_emailLoginHandler.startLogin(m_isSwitch);
	                    break;

	                default:
	                    break;
	            }
	        }
	    };
	}
	    
    /**
     * Parses a login request, records its platform and switch flag, then either logs in now or
     * parks the request. At stage 2 the login runs immediately on the calling thread, not posted.
     * At stage 0 or 1 it is parked and platform setup is requested again.
     */
    @SuppressWarnings("unused")
	public void processLogin(int iMsgID, RawDataInputStream msg) throws IOException
    {
        // Reset first so that a failed parse leaves NONE, not the previous request's type, for
        // processIGGSDKinitFinish to see.
        m_eIGGLoginType = IGGSDKConstant.IGGLoginType.NONE;
   	 	ClientMsgPb.MsgLocPlatformRequestLogin login = null;
   	 	try
   	 	{
   	 		login = ClientMsgPb.MsgLocPlatformRequestLogin.parseFrom(msg.getData());
   	 		if(login == null)
   	 		{
                MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
   	 			return;
   	 		}
   	 		// The platform is mapped by ordinal, so the protocol enum and IGGLoginType must list
   	 		// platforms in the same positions. For example, protocol index 2 becomes whatever
   	 		// IGGLoginType has at index 2.
   	 		m_eIGGLoginType = IGGSDKConstant.IGGLoginType.values()[login.getEPlatform().ordinal()];
   	 	}
   	 	catch(IOException e)
   	 	{
            MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
   	 		e.printStackTrace();
   	 		return;
   	 	}

        // Email logins never count as switches. Other platforms take the switch flag from the
        // request.
        if(m_eIGGLoginType == IGGLoginType.Email)
        {
            m_isSwitch = false;
        }
        else
        {
            m_isSwitch = login.getMSwitchAccount();
        }
        if (m_isSdkInitFinish == 2) {
            loginRunnable.setePlatform(m_eIGGLoginType);
            loginRunnable.run();
        } else {
            m_delayLogin = true;
            ((SandboxActivity)m_mainActivity).setupForIGGPlatform();
        }

    }
    
	/**
	 * Parses a bind request and runs bindRunnable directly, without checking the SDK init stage. A
	 * parse failure reports BOUND_FAILED with platform NONE and an empty id. The platform mapping
	 * is by ordinal, as in processLogin.
	 */
	@SuppressWarnings("unused")
	public void processBind(int iMsgID, RawDataInputStream msg) throws IOException
    {
        m_eIGGLoginType = IGGSDKConstant.IGGLoginType.NONE;
   	 	ClientMsgPb.MsgLocPlatformRequestBind bind = null;
   	 	try
   	 	{
   	 		bind = ClientMsgPb.MsgLocPlatformRequestBind.parseFrom(msg.getData());
   	 		if(bind == null)
   	 		{
   	 			MsgToCppHandler.getInstance().sendBoundResultToCpp(ClientMsgPb.BoundState.BOUND_FAILED, ClientMsgPb.PlatFormType.NONE,"");
   	 			return;
   	 		}
   	 		m_eIGGLoginType = IGGSDKConstant.IGGLoginType.values()[bind.getEPlatform().ordinal()];
   	 	}
   	 	catch(IOException e)
   	 	{
   	 		MsgToCppHandler.getInstance().sendBoundResultToCpp(ClientMsgPb.BoundState.BOUND_FAILED, ClientMsgPb.PlatFormType.NONE,"");
   	 		e.printStackTrace();
   	 		return;
   	 	}
   	 	
   	 	bindRunnable.setePlatform(m_eIGGLoginType);
   	 	bindRunnable.run();
    } 
    
    /**
     * The request is parsed only to validate it; the platform is always GUEST. At stage 2 the
     * auto-login is posted 100 ms later. At stage 1 it is only parked for processIGGSDKinitFinish.
     * At stage 0 it is parked and platform setup is requested.
     */
    @SuppressWarnings("unused")
	public void processAutoLogin(int iMsgID, RawDataInputStream msg) throws IOException
    {
    	IGGSDKConstant.IGGLoginType eIGGLoginType = IGGSDKConstant.IGGLoginType.GUEST;
   	 	ClientMsgPb.MsgLocPlatformAutoLogin login = null;
   	 	try
   	 	{
   	 		login = ClientMsgPb.MsgLocPlatformAutoLogin.parseFrom(msg.getData());
   	 		if(login == null)
   	 		{
                MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
   	 			return;
   	 		}
   	 		eIGGLoginType = IGGSDKConstant.IGGLoginType.GUEST;
   	 	}
   	 	catch(IOException e)
   	 	{
            MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
   	 		e.printStackTrace();
   	 		return;
   	 	}

        // Storing GUEST is what makes processIGGSDKinitFinish choose autoLoginRunnable when it
        // replays this request.
        m_isSwitch = false;
        m_eIGGLoginType = eIGGLoginType;
        if (m_isSdkInitFinish == 2) {
            handler.postDelayed(autoLoginRunnable, 100);
        } else if (m_isSdkInitFinish == 1) {
            m_delayLogin = true;
        } else {
            m_delayLogin = true;
            ((SandboxActivity)m_mainActivity).setupForIGGPlatform();
        }
    }

    /**
     * Answers an account-info request with message 20030. A null or failed parse sends an error
     * reply, and execution still continues to loadUserInfo in both cases.
     */
    public void processGetAccountInfo(int iMsgID, RawDataInputStream msg)
    {
        try
        {
            ClientMsgPb.MsgLocAccountInfoReq accountInfoReq = ClientMsgPb.MsgLocAccountInfoReq.parseFrom(msg.getData());
            if(accountInfoReq == null)
            {
                nofityGetAccountInfoFailed();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            nofityGetAccountInfoFailed();
        }

        loadUserInfo();
    }

    /**
     * Builds a reply carrying only the error result. It uses the same id 20030 as the replies from
     * loadUserInfo.
     */
    private void nofityGetAccountInfoFailed()
    {
        ClientMsgPb.MsgAccountInfo.Builder accountInfoBuilder = ClientMsgPb.MsgAccountInfo.newBuilder();
        accountInfoBuilder.setResult(ClientMsgPb.errorMailRes.error);
        ClientMsgPb.MsgAccountInfo accountInfo = accountInfoBuilder.build();
        ProtocolMsg msg = new ProtocolMsg(20030, accountInfo);
        MsgMgr.getInstance().sendMessage(msg);
    }

    /**
     * Forwards an activity result to the platform handler chosen last. Returns false only when no
     * handler has been chosen yet, and true otherwise, whatever the handler did with the result.
     */
    public boolean onActivityResultToAccoutHandler(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResultToAccoutHandler requestCode:" + requestCode + "  resultCode:" + resultCode);
        if(m_platformHandler == null)
        {
            return false;
        }
        m_platformHandler.onActivityResultToHandler(requestCode, resultCode, data);
        return true;
    }
    
    /**
     * Completes a successful login. It reports RESULT_OK with the session, then a switch notice
     * with the login type when isSwitch is true. Push and the Crashlytics user id are then set
     * from IGGSession.currentSession's id, not from the passed session. Finally OtherFuncHandler
     * initializes its SDK objects.
     */
    public void doAfterLogin(IGGSession session,boolean isSwitch)
    {
        MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_OK, session);
        if(isSwitch)
        {
            MsgToCppHandler.getInstance().sendSessionSwitch(session.getLoginType());
        }
        String iggId = IGGSession.currentSession.getIGGId();
        
        IGGFCMPushNotification.sharedInstance().initialize(iggId);
        Crashlytics.setUserIdentifier(iggId);
        
        OtherFuncHandler.getInstance().initIGGSDKObject();

    }

    /**
     * Loads the "server_config" app config, forwards the raw string, game id and server timestamp,
     * and passes the same string to AlipayHandler. Success and failure take the same path apart
     * from the log, and a null result sends an empty string with timestamp 0.
     */
    public void loadServerConfig()
    {
        IGGAppConfigService appConfigService = new IGGAppConfigService();

        String configName = "server_config";
        appConfigService.load(configName, IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGException exception, IGGAppConfig result)
            {
                if(exception.isNone())
                {
                    Log.d(TAG, "Load game configuration success.");

                    String serverConfigStr = "";
                    long time  = 0;
                    if(result != null)
                    {
                        serverConfigStr = result.getRawString();
                        time = result.getServerTimestamp();
                    }
                    MsgToCppHandler.getInstance().sendServerConfigToCpp(serverConfigStr, IGGSDK.sharedInstance().getGameId(),time);
                    AlipayHandler.getInstance().parseServerConfig(serverConfigStr);
                }
                else
                {
                    Log.e(TAG, "Game configuration error , Please retry the configuration");
                    String serverConfigStr = "";
                    long time = 0;
                    if(result != null)
                    {
                        serverConfigStr = result.getRawString();
                        time = result.getServerTimestamp();
                    }
                    MsgToCppHandler.getInstance().sendServerConfigToCpp(serverConfigStr, IGGSDK.sharedInstance().getGameId(),time);
                    AlipayHandler.getInstance().parseServerConfig(serverConfigStr);
                }
            }
        } );
    }

    /**
     * Loads the user profile and replies with 20030. On error the reply holds only an error
     * result. On success it holds the id, the login type, the mainland flag, the real-name state
     * (mainland users only) and three bind entries in a fixed order: guest, Google, Facebook.
     */
    private void loadUserInfo()
    {
        IGGAccountManagementGuideline.sharedInstance().loadUser(new IGGAccountManagementGuideline.IGGAccountManagementGuidelineListener() {
            @Override
            public void onComplete(IGGException exception, IGGUserProfile profile)
            {
                if (exception.isOccurred())
                {
                    Log.d(TAG, "Load userInfo failed, ErrorCode = " + exception.getReadableUniqueCode() + " " + exception.getUnderlyingException().getCode());
                    ClientMsgPb.MsgAccountInfo.Builder accountInfoBuilder = ClientMsgPb.MsgAccountInfo.newBuilder();
                    accountInfoBuilder.setResult(ClientMsgPb.errorMailRes.error);
                    ClientMsgPb.MsgAccountInfo accountInfo = accountInfoBuilder.build();
                    ProtocolMsg msg = new ProtocolMsg(20030, accountInfo);
                    MsgMgr.getInstance().sendMessage(msg);
                } else
                {
                    ClientMsgPb.MsgAccountInfo.Builder accountInfoBuilder = ClientMsgPb.MsgAccountInfo.newBuilder();
                    accountInfoBuilder.setResult(ClientMsgPb.errorMailRes.sccu);

                    // 用户内部id
                    accountInfoBuilder.setIggId(profile.getIGGID());

                    // 用户类型
                    accountInfoBuilder.setLoginType(profile.getLoginType());

                    boolean isCn = IGGSDK.sharedInstance().isChinaMainland();
                    accountInfoBuilder.setIsMainLandUser(isCn ? 1 : 0);
                    if(isCn) {
                        // Converted by ordinal, so the SDK's state enum and REAL_NAME_STATE must
                        // use the same numbering.
                        accountInfoBuilder.setState(ClientMsgPb.REAL_NAME_STATE.valueOf(profile.getRealNameVerificationState().ordinal()));
                    }

                    List<IGGUserBindingProfile> bindingProfiles = profile.getBindingProfiles();

                    GuestBindState eGuestBindState = GuestBindState.NONE;
                    ClientMsgPb.MsgCommonBindPlaformData.Builder commonBuilder = null;
                    String strName = "";
                    int nBindState = 0;

                    //绑定Guest平台信息
                    commonBuilder = ClientMsgPb.MsgCommonBindPlaformData.newBuilder();

                    // PlatFormType is indexed by the IGGLoginType ordinal, so both enums must keep
                    // platforms at the same positions.
                    commonBuilder.setMEPlatform(ClientMsgPb.PlatFormType.values()[IGGLoginType.GUEST.ordinal()]);

                    eGuestBindState = GuestBindState.NONE;
                    // The guest state is found in two passes. The first pass marks the current
                    // device if any guest binding's key equals the device gaid or contains the
                    // device uuid. Only if nothing matches does the second pass mark any guest
                    // binding as bound to another device. Example: one guest binding with a
                    // foreign key gives 2, and no guest binding gives 0.
                    for (int i = 0; i < bindingProfiles.size(); ++i) {
                        IGGUserBindingProfile guestBindProfile = bindingProfiles.get(i);
                        if(IGGLoginType.GUEST == IGGLoginType.getInstanceFromTypeName(guestBindProfile.getType()))
                        {
                            String strKey = guestBindProfile.getKey();
                            IGGSDK.IGGDeviceIdInfo deviceInfo = IGGSDK.sharedInstance().getDeviceRegisterId();
                            // A null gaid or uuid is skipped rather than compared, so a device
                            // missing one id can still match by the other.
                            if((deviceInfo.gaid != null && strKey.equals(deviceInfo.gaid)) || (deviceInfo.uuid != null && strKey.contains(deviceInfo.uuid))){
                                eGuestBindState = GuestBindState.BIND_CURRENT_DEVICE;
                            }
                        }
                    }
                    if (eGuestBindState == GuestBindState.NONE) {
                        for (int i = 0; i < bindingProfiles.size(); ++i) {
                            IGGUserBindingProfile guestBindProfile = bindingProfiles.get(i);
                            if (IGGLoginType.GUEST == IGGLoginType.getInstanceFromTypeName(guestBindProfile.getType())) {
                                eGuestBindState = GuestBindState.BIND_NO_CURRENT_DEVICE;
                            }
                        }
                    }
                    commonBuilder.setMBindState(eGuestBindState.ordinal());

                    // Guest entries always carry an empty account name.
                    strName = "";
                    commonBuilder.setMAccount(strName);
                    accountInfoBuilder.addBindArry(commonBuilder);


                    //绑定Google平台信息
                    commonBuilder = ClientMsgPb.MsgCommonBindPlaformData.newBuilder();

                    commonBuilder.setMEPlatform(ClientMsgPb.PlatFormType.values()[IGGLoginType.GOOGLE_PLAY.ordinal()]);

                    // Without a Google binding, no account name is set and the state is 0. With
                    // one, the display name (empty if null) is set and the state is 1.
                    IGGUserBindingProfile googleBindProfile = getBindMessage(bindingProfiles, IGGLoginType.GOOGLE_PLAY);
                    if(googleBindProfile != null)
                    {
                        strName = googleBindProfile.getDisplayName();
                        if(strName == null)
                        {
                            strName = "";
                        }
                        commonBuilder.setMAccount(strName);
                    }
                    //bindstate: 0 未绑定; 1 已绑定
                    nBindState = (googleBindProfile == null ? 0 : 1);
                    commonBuilder.setMBindState(nBindState);
                    accountInfoBuilder.addBindArry(commonBuilder);


                    //绑定Facebook平台信息
                    commonBuilder = ClientMsgPb.MsgCommonBindPlaformData.newBuilder();

                    commonBuilder.setMEPlatform(ClientMsgPb.PlatFormType.values()[IGGLoginType.FACEBOOK.ordinal()]);

                    // The Facebook entry follows the same rules as the Google entry.
                    IGGUserBindingProfile facebookBindProfile = getBindMessage(bindingProfiles, IGGLoginType.FACEBOOK);
                    if(facebookBindProfile != null)
                    {
                        strName = facebookBindProfile.getDisplayName();
                        if(strName == null)
                            strName = "";
                        commonBuilder.setMAccount(strName);
                    }
                    nBindState = (facebookBindProfile == null ? 0 : 1);
                    commonBuilder.setMBindState(nBindState);
                    accountInfoBuilder.addBindArry(commonBuilder);


                    ClientMsgPb.MsgAccountInfo accountInfo = accountInfoBuilder.build();
                    ProtocolMsg msg = new ProtocolMsg(20030, accountInfo);
                    MsgMgr.getInstance().sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns the last profile whose type name maps to loginType, since the loop does not stop at
     * the first match. Returns null when no profile matches, including for an empty list.
     */
    private IGGUserBindingProfile getBindMessage(List<IGGUserBindingProfile> bindingProfiles, IGGLoginType loginType)
    {
        IGGUserBindingProfile bindingProfile = null;
        for(int i = 0; i < bindingProfiles.size(); ++i)
        {
            IGGUserBindingProfile tBindingProfile = bindingProfiles.get(i);
            IGGLoginType tLoginType = IGGLoginType.getInstanceFromTypeName(tBindingProfile.getType());
            if(loginType == tLoginType)
            {
                bindingProfile = tBindingProfile;
            }
        }

        return bindingProfile;
    }

    /**
     * Checks whether the third-party profile already has an account and branches on the answer. If
     * none exists, it offers to create one and log in. If the account belongs to another id, or to
     * the same id under a different login type, it offers to switch to it. The same id and type
     * sends RESULT_ALREADY_LOGIN, and cancelling either dialog sends RESULT_USER_CANCEL.
     */
    public void loginByThirdAccount(IGGThirdPartyAuthorizationProfile profile, final IGGLoginType loginType)
    {
        final IGGThirdPartyAccountLoginScene scene = IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(m_mainActivity).getThirdPartyAccountLoginScene();
        //检查是否是已注册好的账号
        scene.checkCandidate(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
            @Override
            public void onComplete(IGGException exception, boolean exists, String iggId)
            {
                // The flag is captured and cleared as soon as the check returns. This lets the
                // dialog callbacks, which run later, use this login's value, while the next
                // request starts from false.
                final boolean finalSwitch = m_isSwitch;
                m_isSwitch = false;
                if(exception.isOccurred())
                {
                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
                }
                else
                {
                    IGGUserProfile user = IGGAccountManagementGuideline.sharedInstance().getUserProfile();
                    // Example: a found id different from the current user's gives the switch
                    // prompt. The same id with a current login type string different from
                    // loginType.name() also gives the switch prompt. The same id and type means
                    // already logged in.
                    if (!exists)
                    {
                        //没有注册好的账号，弹出框提示用户进行注册
                        DialogTool.createConfirmDialog(
                                m_mainActivity,
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Title),
                                m_mainActivity.getResources().getString(R.string.LoginScene_ThirdPartyAccount_Prompt_NewCreate),
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Action_Confirm),
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Action_Cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface di, int widget)
                                    {
                                        di.dismiss();
                                        if(finalSwitch){
                                            // For a switch, a server config load is started
                                            // alongside the new login; it does not wait for the
                                            // load to finish.
                                            AccountHandler.getInstance().loadServerConfig();
                                        }
                                        scene.createAndLogin(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountCreateAndLoginListener() {
                                            @Override
                                            public void onComplete(IGGException exception, IGGSession session) {
                                                // An error sends RESULT_FAILED. A valid session goes
                                                // to doAfterLogin with the captured switch flag. A
                                                // null or invalid session sends RESULT_SESSION_NULL.
                                                if(exception.isOccurred()) {
                                                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
                                                    Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
                                                    return;
                                                }
                                                if (null != session && session.isValid()) {
                                                    if(session.isValid())
                                                    {
                                                        doAfterLogin(session, finalSwitch);
                                                    }
                                                }
                                                else {
                                                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_SESSION_NULL, null);
                                                    Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
                                                }
                                            }
                                        });
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_USER_CANCEL, null);
                                        dialog.dismiss();
                                    }
                                }, -1
                        ).show();
                    }
                    else if (!iggId.equals(user.getIGGID()) || (iggId.equals(user.getIGGID()) && !user.getLoginType().equals(loginType.name())))
                    {
                        //有注册好的账号，弹出框提示用户是否要切换已注册好的账号
                        DialogTool.createConfirmDialog(
                                m_mainActivity,
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Title),
                                String.format(m_mainActivity.getResources().getString(R.string.LoginScene_ThirdPartyAccount_Prompt_LoginConfirm), iggId),
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Action_Confirm),
                                m_mainActivity.getResources().getString(R.string.Common_Prompt_Action_Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int widget)
                                    {
                                        di.dismiss();
                                        if(finalSwitch){
                                            AccountHandler.getInstance().loadServerConfig();
                                        }
                                        // Logging into the existing account uses the same result
                                        // mapping as the create-and-login path.
                                        scene.login(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginListener() {
                                            @Override
                                            public void onComplete(IGGException exception, IGGSession session) {
                                                if(exception.isOccurred()) {
                                                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
                                                    Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
                                                    return;
                                                }
                                                if (null != session && session.isValid()) {
                                                    if (session.isValid()) {
                                                        doAfterLogin(session, finalSwitch);
                                                    }
                                                } else {
                                                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_SESSION_NULL, null);
                                                    Log.d(TAG, "error code:" + exception.getReadableUniqueCode() + ", " + exception.getUnderlyingException().getCode());
                                                }

                                            }
                                        });
                                    }
                                },
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_USER_CANCEL, null);
                                        dialog.dismiss();
                                    }
                                }, -1
                        ).show();
                    }
                    else if(iggId.equals(user.getIGGID()) && user.getLoginType().equals(loginType.name()))
                    {
                        String strErrorMsg = m_mainActivity.getResources().getString(R.string.LoginScene_ThirdPartyAccount_Prompt_AlreadyLogin);
                        MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_ALREADY_LOGIN, null);
                    }
                    else
                    {
                        MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_FAILED, null);
                    }
                }
            }
        });

    }

    /**
     * Binds the profile to the current account and reports the platform, derived from the profile
     * by ordinal. An error with any id other than the empty string, including null, is reported as
     * HAS_BEEN_BOUND; only an empty id gives BOUND_FAILED. On success RESULT_OK is sent again with
     * the current session, then BOUND_SUCCESS with the returned id, or the current session's id
     * when the returned id is null.
     */
    public void bindByThirdAccount(IGGThirdPartyAuthorizationProfile profile)
    {
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(m_mainActivity).getThirdPartyAccountBindingScene().bind(profile, new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
            @Override
            public void onComplete(IGGException exception, String iggId)
            {
                //BOUND_SUCCESS, BOUND_FAILED, HAS_BEEN_BOUND
                IGGLoginType eLoginType = IGGLoginType.getInstanceFromTypeName(profile.getPlatform());
                if(exception.isOccurred() && !"".equals(iggId))
                {
                    MsgToCppHandler.getInstance().sendBoundResultToCpp(BoundState.HAS_BEEN_BOUND, ClientMsgPb.PlatFormType.valueOf(eLoginType.ordinal()), iggId);
                }
                else if(exception.isOccurred())
                {
                    MsgToCppHandler.getInstance().sendBoundResultToCpp(BoundState.BOUND_FAILED, ClientMsgPb.PlatFormType.valueOf(eLoginType.ordinal()), iggId);
                }
                else
                {
                    MsgToCppHandler.getInstance().sendSessionToCpp(LOGIN_RESULT.RESULT_OK, IGGSession.currentSession);
                    MsgToCppHandler.getInstance().sendBoundResultToCpp(BoundState.BOUND_SUCCESS, ClientMsgPb.PlatFormType.valueOf(eLoginType.ordinal()), (iggId == null ? IGGSession.currentSession.getIGGId() : iggId));
                }
            }
        });

    }

    /**
     * Drops the SDK's current session. No reply is sent from here.
     */
    public void invalidAccount(int iMsgID, RawDataInputStream msg)
    {
        IGGSession.invalidateCurrentSession();
    }

    /**
     * Performs the same load as loadServerConfig but also logs the raw string, and it does not
     * pass the string to AlipayHandler.
     */
    public void reloadServerConfig(int iMsgID, RawDataInputStream msg)
    {
        Log.d(TAG, "reloadServerConfig");
        IGGAppConfigService appConfigService = new IGGAppConfigService();

        String configName = "server_config";
        appConfigService.load(configName, IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGException exception, IGGAppConfig result)
            {
                if(exception.isNone())
                {
                    Log.d(TAG, "Load game configuration success.");

                    String serverConfigStr = "";
                    if(result != null)
                    {
                        serverConfigStr = result.getRawString();
                    }
                    Log.d(TAG, "serverConfigStr = " + serverConfigStr);
                    MsgToCppHandler.getInstance().sendServerConfigToCpp(serverConfigStr, IGGSDK.sharedInstance().getGameId(), result != null ? result.getServerTimestamp() : 0);

                }
                else
                {
                    Log.e(TAG, "Game configuration error , Please retry the configuration");
                    String serverConfigStr = "";
                    if(result != null)
                    {
                        serverConfigStr =  result.getRawString();
                    }
                    MsgToCppHandler.getInstance().sendServerConfigToCpp(serverConfigStr, IGGSDK.sharedInstance().getGameId(), result != null ? result.getServerTimestamp() : 0);
                }
            }
        } );
    }

    /**
     * A null request returns without doing anything. A parse failure leaves bOnlyCheckState true,
     * so only the state query runs. Otherwise the request's open flag decides whether the panel is
     * shown.
     */
    public void processRealName(int iMsgID, RawDataInputStream msg)
    {
        boolean bOnlyCheckState = true;
        try {
            ClientMsgPb.MsgLocRealNameStateQuery realNameStateQuery = ClientMsgPb.MsgLocRealNameStateQuery.parseFrom(msg.getData());
            if(realNameStateQuery == null)
            {
                return;
            }

            bOnlyCheckState = !realNameStateQuery.getMOpenProcess();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bOnlyCheckState)
        {
            checkRealNameState();
        }
        else
        {
            startRealNameProcess();
        }
    }


    /**
     * Shows the verification panel and queries the state again when it closes, so the outcome of
     * the user's action gets reported.
     */
    private void startRealNameProcess()
    {
        IGGRealNameVerification realNameVerification = new IGGRealNameVerification();
        realNameVerification.showPanel(m_mainActivity, new IGGVerificationPanelListener() {
            @Override
            public void onClose() {

                Log.d(TAG, "Close real name verification.");
                checkRealNameState();
            }
        });
    }

    /**
     * Sends the state ordinal and the minor flag. When the query fails, nothing is sent.
     */
    private void checkRealNameState()
    {
        IGGRealNameVerification realNameVerification = new IGGRealNameVerification();
        realNameVerification.requestState(new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException exception, IGGRealNameVerificationResult result) {

                if (exception.isOccurred()) {
                    return;
                }

                Log.d(TAG, "real name verification state : " + result.getState().ordinal() + ", isMinor : " + result.isMinor());
                MsgToCppHandler.getInstance().sendRealNameState(result.getState().ordinal(), result.isMinor());
            }
        });
    }
    
    
    /**
     * A parse failure or an empty URL leaves strUrl empty, so nothing opens. Otherwise the URL
     * opens in the web view or the browser, depending on the flag.
     */
    public void processOpenUrl(int iMsgID, RawDataInputStream msg)
	{

        String strUrl = "";
        boolean isWebView = false;
        try {
        	ClientMsgPb.MsgLocOpenUrl openUrl = ClientMsgPb.MsgLocOpenUrl.parseFrom(msg.getData());
            if(openUrl == null)
            {
                return;
            }
            
            strUrl = openUrl.getMUrl();
            isWebView = openUrl.getMWebView();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        if(!"".equals(strUrl))
        {
        	if(isWebView)
        	{
        		((SandboxActivity)m_mainActivity).openWebView(strUrl);
        	}
        	else
        	{
        		((SandboxActivity)m_mainActivity).openBrowser(strUrl);
        	}
        }
	}

    /**
     * Starts SDK setup again. If an earlier init began (stage 1 or 2), the SDK objects are cleared
     * first. Any parked login is dropped, the stage becomes 1, AppsFlyerHandler is initialized and
     * platform setup is requested; stage 2 comes later through processIGGSDKinitFinish. A parse
     * failure does not stop any of this.
     */
    public void processSDKInit(int iMsgID, RawDataInputStream msg)
    {
        try {
            ClientMsgPb.MsgInitSdkReq OpenInit = ClientMsgPb.MsgInitSdkReq.parseFrom(msg.getData());
            if(OpenInit == null)
            {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (m_isSdkInitFinish != 0){
            OtherFuncHandler.getInstance().clearIGGSDKObject();
        }
        m_delayLogin = false;
        m_isSdkInitFinish = 1;
        AppsFlyerHandler.getInstance().initAppFlyer();
        ((SandboxActivity)m_mainActivity).setupForIGGPlatform();
    }

    /**
     * Only Facebook shares are handled. Other platforms and parse failures do nothing.
     */
    public void onShareToPlatform(int iMsgID, RawDataInputStream msg)
    {
        try {
            ClientMsgPb.MsgLocShareReq ShareMsg = ClientMsgPb.MsgLocShareReq.parseFrom(msg.getData());
            if(ShareMsg == null)
            {
                return;
            }
            Log.d(TAG, "onShareToPlatform palt = " + ShareMsg.getPlatTpy());
            Log.d(TAG, "onShareToPlatform url = " + ShareMsg.getStrUrl());

            switch(ShareMsg.getPlatTpy())
            {
                case Platform_Facebook:
                {
                    // The share dialog answers through an activity result.
                    m_platformHandler = m_facebookHandler;
                    m_facebookHandler.facebookShare(ShareMsg.getStrUrl(),ShareMsg.getCaption(),ShareMsg.getTitle(),ShareMsg.getContent());
                }break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
