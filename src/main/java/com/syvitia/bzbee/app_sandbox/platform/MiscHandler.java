/*
 * Routes messages from the game side, which arrive through MsgMgr by numeric id, to Android and
 * SDK actions. These are quitting on back press, opening support pages in a browser, opening the
 * store for rating, scheduling local notifications and uploading a log file as an incident.
 * initialize must run first, since it stores the activity the handlers use and registers each
 * handler method by name. Replies go back through MsgMgr.sendMessage as ProtocolMsg objects. The
 * log upload keeps its request fields in instance state so that onRequestPermissionsResult can
 * later upload or refuse that same request.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.network.ProtocolMsg;
import com.syvitia.bzbee.app_sandbox.platform.push.NotificationUtil;
import com.syvitia.bzbee.app_sandbox.platform.push.NotifyObject;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.common.lib.R;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.IGGDistributorAppStore;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MiscHandler extends HandlerBase {
    public static final	String TAG = "MiscHandler";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static MiscHandler m_instance = new MiscHandler();
    /**
     * Set by initialize; the handlers below dereference it, so they must not run before initialize
     * has been called.
     */
    private SandboxActivity m_sandBoxActivity = null;

    public static final String KEY_AF_SING_UP = "afSingUp";

    /**
     * Last upload request, written by onUploadLogFile and read by upLogfileByIggsdk and
     * onRequestPermissionsResult; a newer request overwrites all four fields.
     */
    private String logFileFullPath = "";
    private String clientVersion = "";
    private String svnVersion = "";
    private long logFileIndex = 0;

    private MiscHandler()
    {
    }

    public static MiscHandler getInstance()
    {
        return m_instance;
    }

    /**
     * Runs the base class initialization, keeps the activity, then binds message ids to this
     * singleton's methods; it always returns true.
     */
    public boolean initialize(SandboxActivity activity) {
        super.initialize(activity);
        m_sandBoxActivity = activity;

        //注册MsgMgr
        MsgMgr.getInstance().registerMessage(10012, MiscHandler.getInstance(), "processBackPressed");
        // Handlers are named by string, so renaming any of these methods requires changing the
        // matching string here too.
        MsgMgr.getInstance().registerMessage(20071, MiscHandler.getInstance(), "gameCustomerService");
        MsgMgr.getInstance().registerMessage(20054, MiscHandler.getInstance(),"doGameRating");
        MsgMgr.getInstance().registerMessage(20056,MiscHandler.getInstance(),"onPushService");

        //上传日志文件
        MsgMgr.getInstance().registerMessage(20083,MiscHandler.getInstance(),"onUploadLogFile");

        return true;
    }

    /**
     * A successfully parsed message ends the app: the activity is finished and System.exit(0) then
     * stops the process, so nothing after this call runs. A parse failure is only printed.
     */
    public void processBackPressed( int key, RawDataInputStream data) throws IOException {
        Log.i(TAG, "MsgLocGameBackpressedRes");

        ClientMsgPb.MsgLocGameBackpressedRes ret;
        try {
            ret = ClientMsgPb.MsgLocGameBackpressedRes.parseFrom(data.getData());

            if (null == ret)
                return;
            Log.i(TAG, "processBackPressed SandBoxActivity finish.");
            m_sandBoxActivity.finish();
            System.exit(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //发送返回键消息
    public void sendBackPressedMsg() {
        Log.i(TAG, "MsgLocGameBackpressedReq");
        ClientMsgPb.MsgLocGameBackpressedReq ret;

        ret = ClientMsgPb.MsgLocGameBackpressedReq.newBuilder().build();

        // Sent under id 10011 with an empty request body; processBackPressed is the handler
        // registered for id 10012.
        ProtocolMsg msg = new ProtocolMsg(10011, ret);

        MsgMgr.getInstance().sendMessage(msg);

    }


    /**
     * Parses a live chat request and opens the web page that matches its type; unknown types are
     * ignored, and a parse failure is only printed.
     */
    public void gameCustomerService( int key, RawDataInputStream data) throws IOException {

        ClientMsgPb.MsgLocLiveChatReq ret;
        try {
            ret = ClientMsgPb.MsgLocLiveChatReq.parseFrom(data.getData());

            if (null == ret)
                return;

            switch (ret.getType()) {
                case LiveChat_Login:
                    onLiveChat();
                    break;
                case LiveChat_Payment:
                    onPaymentLiveChat();
                    break;
                case LiveChat_Forum:
                    onForum();
                    break;
                case LiveChat_Service:
                    onService();
                    break;
                default:
                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four page openers differ only in which IGGURLBundle URL they pass to an ACTION_VIEW
     * intent started from the sandbox activity.
     */
    private void onService(){
        // Launch browser to open IGG Support URL

        String url = IGGURLBundle.sharedInstance().serviceURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        m_sandBoxActivity.startActivity(it);
    }

    private void onPaymentLiveChat(){
        //Launch browser to open IGG payment live chat URL
        String url = IGGURLBundle.sharedInstance().paymentLivechatURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        m_sandBoxActivity.startActivity(it);
    }

    private void onLiveChat(){
        //Launch browser to open IGG live chat URL
        String url = IGGURLBundle.sharedInstance().livechatURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        m_sandBoxActivity.startActivity(it);
    }

    private void onForum(){
        // Launch browser to open IGG Forum URL
        String url = IGGURLBundle.sharedInstance().forumURL();
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        m_sandBoxActivity.startActivity(it);
    }

    /**
     * Request code that onRequestPermissionsResult matches to tell this class's permission result
     * apart from others.
     */
    public static final int REQUEST_PERMISSION_CODE = 100001;
    /**
     * key and data are not read. The SDK is asked for the default distributor store, and the
     * callback either opens that store or shows a toast with the error code.
     */
    public void doGameRating( int key, RawDataInputStream data) throws IOException
    {
        IGGAppRating iggAppRating = new IGGAppRating();
        iggAppRating.getDefaultDistributorAppStore(new IGGAppRating.IGGAppRatingListener() {
            @Override
            public void onFinish(IGGException error, IGGDistributorAppStore iggDistributorAppStore) {
                if(null != iggDistributorAppStore){
                    Toast.makeText(m_sandBoxActivity, "iggDistributorAppStore != null", Toast.LENGTH_SHORT).show();
                    iggDistributorAppStore.openStore(m_sandBoxActivity);
                }else{
                    // Print error code
                    Toast.makeText(m_sandBoxActivity, "iggDistributorAppStore == null(" + error.getCode() + ")", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Schedules a local notification through NotificationUtil.notifyByAlarm, with the app name as
     * title and the message text as content.
     */
    public void onPushService(int key, RawDataInputStream data){
        try {
            ClientMsgPb.MsgLocalPushReq ret;
            ret = ClientMsgPb.MsgLocalPushReq.parseFrom(data.getData());
            if(null == ret)
                return;

            NotifyObject notifyObj = new NotifyObject();

            // m_mainActivity is inherited from HandlerBase; it is not the m_sandBoxActivity field
            // set in initialize.
            notifyObj.m_title = m_mainActivity.getString(R.string.app_name);
            notifyObj.m_subText = "";
            notifyObj.m_content = ret.getText();
            // The remaining seconds are converted to milliseconds and added to now: a remaining
            // time of 90 gives a trigger time 90000 ms after the current time.
            notifyObj.m_firstTime = System.currentTimeMillis() + ret.getRemainSecs() * 1000;
            notifyObj.m_activityClass = SandboxActivity.class;
            notifyObj.m_icon = com.syvitia.android.craftlegend.R.drawable.ic_small_icon;

            // Maps each known push id to a numeric type; an id outside these five cases leaves
            // m_type at whatever NotifyObject starts with.
            switch (ret.getId())
            {
                case PUSH_TYPE_ANIMAL_PRO:
                {
                    notifyObj.m_type = 0;
                } break;
                case PUSH_TYPE_SYNTHESIS:
                {
                    notifyObj.m_type = 1;
                } break;
                case PUSH_TYPE_ONLINEWELF:
                {
                    notifyObj.m_type = 2;
                } break;
                case PUSH_TYPE_NPC_RENT:
                {
                    notifyObj.m_type = 3;
                } break;
                case PUSH_TYPE_PLANT_GROW:
                {
                    notifyObj.m_type = 4;
                } break;
            }
            NotificationUtil.notifyByAlarm(m_mainActivity, notifyObj);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Stores the request's path, index and versions before checking the path, so the fail reply
     * and any later permission handling use them. An empty path gets a fail reply at once without
     * calling the SDK.
     */
    public void onUploadLogFile(int key, RawDataInputStream data) {
        try {
            ClientMsgPb.MsgLocUploadLogFileReq msg;
            msg = ClientMsgPb.MsgLocUploadLogFileReq.parseFrom(data.getData());
            if (msg == null)
                return;

            logFileFullPath = msg.getLogFileFullPath();
            logFileIndex = msg.getLogFileIndex();
            clientVersion = msg.getClientVersion();
            svnVersion = msg.getSvnVersion();

            if(msg.getLogFileFullPath().isEmpty())
            {
                sendUplogFileRet(ClientMsgPb.MsgLocUploadLogFileRes.Result.fail, logFileFullPath, logFileIndex);
                return;
            }

            upLogfileByIggsdk();

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an incident from the SDK identity, the device model and the stored versions, and
     * attaches the log file and the index as an extra field. It then saves the incident through
     * the collector. The collector's callback turns the outcome into a success or fail reply.
     */
    private void upLogfileByIggsdk()
    {
        IGGIncident incidentObj = new IGGIncident();
        incidentObj.setGid(IGGSDK.sharedInstance().getGameId());
        incidentObj.setDeviceId(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        incidentObj.setDeviceMode(Build.MODEL);             // 设备型号
        incidentObj.setIggId(IGGSession.currentSession.getIGGId());
        incidentObj.setDevicePlatform(3);
        incidentObj.setGameVersion(clientVersion);
        incidentObj.setVcsVersion(svnVersion);

        HashMap<String, String> extraFields = new HashMap<>();
        // The index is sent as text, so index 7 becomes "7".
        extraFields.put("extraFields1", String.valueOf(logFileIndex));
        incidentObj.setExtraFields1(extraFields);

        incidentObj.setPostFile(new File(logFileFullPath));
        // The reply names this upload's file, even when a newer request has come in meanwhile.
        final String path = logFileFullPath;
        final long index = logFileIndex;

        IGGIncidentCollector incidentCollectorObj = new IGGIncidentCollector();
        incidentCollectorObj.saveIncident(incidentObj, new IGGIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(IGGException exception, boolean success, String code, String errorDescription) {

                Log.i(TAG, "saveIncident result-success:" + success + ",code:" + code + ",description:" + errorDescription);
                if (success)
                    sendUplogFileRet(ClientMsgPb.MsgLocUploadLogFileRes.Result.success, path, index);
                else
                    sendUplogFileRet(ClientMsgPb.MsgLocUploadLogFileRes.Result.fail, path, index);
            }
        });
    }

    /**
     * Reply id 20084 echoes the path and index of the request it answers.
     */
    private void sendUplogFileRet(ClientMsgPb.MsgLocUploadLogFileRes.Result result, String path, long index)
    {
        ClientMsgPb.MsgLocUploadLogFileRes res;
        ClientMsgPb.MsgLocUploadLogFileRes.Builder resBuilder = ClientMsgPb.MsgLocUploadLogFileRes.newBuilder();
        resBuilder.setLogFileFullPath(path);
        resBuilder.setLogFileIndex(index);
        resBuilder.setResult(result);
        res = resBuilder.build();

        ProtocolMsg pMsg = new ProtocolMsg(20084, res);
        MsgMgr.getInstance().sendMessage(pMsg);
    }

    /**
     * Acts only on REQUEST_PERMISSION_CODE on API 23 and above. It checks the read permission
     * directly instead of reading grantResults. If the permission is granted, the stored request
     * is uploaded; otherwise a Refuse reply echoes the stored path and index. Other request codes
     * or older APIs get no reply.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ActivityCompat.checkSelfPermission(m_sandBoxActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                upLogfileByIggsdk();
            else
                sendUplogFileRet(ClientMsgPb.MsgLocUploadLogFileRes.Result.Refuse, logFileFullPath, logFileIndex);
        }
    }

}
