// Stand-in for the IGG SDK's entry point (the maker's SDK is not served here). It keeps what the
// game sets, and the local account store of the application it is given.
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

import java.util.UUID;

public class IGGSDK {

    public interface IGGSDKinitFinishListener {
        void finish();
    }

    /**
     * The ids of this device, made once and kept in the app's preferences.
     */
    public static class IGGDeviceIdInfo {
        public String uuid;
        public String gaid;

        public String toGuestDeviceId() {
            return "A-" + uuid;
        }
    }

    private static final IGGSDK s_instance = new IGGSDK();

    private Application m_application;
    private AccountStore m_accountStore;
    private IGGGameDelegate m_gameDelegate;
    private IGGSDKConstant.IGGFamily m_family;
    private String m_gameId = "";
    private String m_secretKey = "";
    private String m_enhancedSecretKey = "";
    private String m_paymentKey = "";
    private String m_gcmSenderId = "";
    private boolean m_pushMessageCustomHandle;
    private IGGSDKConstant.IGGIDC m_regionalCenter;
    private IGGSDKConstant.IGGIDC m_dataCenter;
    private boolean m_chinaMainland;
    private boolean m_useExternalStorage;
    private boolean m_switchHttps;

    public static IGGSDK sharedInstance() {
        return s_instance;
    }

    /**
     * A new application starts with an empty account store.
     */
    public synchronized void setApplication(Application application) {
        if (application != m_application) {
            m_application = application;
            m_accountStore = new AccountStore();
        }
    }

    public synchronized Application getApplication() {
        return m_application;
    }

    public synchronized AccountStore accountStore() {
        if (m_accountStore == null) {
            m_accountStore = new AccountStore();
        }
        return m_accountStore;
    }

    /**
     * Restores the session that the last login started, then reports the end of the init on the
     * main thread.
     */
    public void initialize(final IGGSDKinitFinishListener listener) {
        IGGSession last = accountStore().lastSession();
        IGGSession.currentSession = last != null ? last : IGGSession.noneSession();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.finish();
            }
        });
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        m_gameDelegate = gameDelegate;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        m_family = family;
    }

    public void setGameId(String gameId) {
        m_gameId = gameId;
    }

    public String getGameId() {
        return m_gameId;
    }

    public void setSecretKey(String secretKey) {
        m_secretKey = secretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        m_enhancedSecretKey = enhancedSecretKey;
    }

    public void setPaymentKey(String paymentKey) {
        m_paymentKey = paymentKey;
    }

    public void setGCMSenderId(String gcmSenderId) {
        m_gcmSenderId = gcmSenderId;
    }

    public void setPushMessageCustomHandle(Application application, boolean customHandle) {
        m_pushMessageCustomHandle = customHandle;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        m_regionalCenter = regionalCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        m_dataCenter = dataCenter;
    }

    public void setChinaMainland(boolean chinaMainland) {
        m_chinaMainland = chinaMainland;
    }

    public boolean isChinaMainland() {
        return m_chinaMainland;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        m_useExternalStorage = useExternalStorage;
    }

    public void setSwitchHttps(boolean switchHttps) {
        m_switchHttps = switchHttps;
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        SharedPreferences preferences = m_application.getSharedPreferences("igg_device", Context.MODE_PRIVATE);
        IGGDeviceIdInfo info = new IGGDeviceIdInfo();
        info.uuid = preferences.getString("uuid", null);
        info.gaid = preferences.getString("gaid", null);
        if (info.uuid == null || info.gaid == null) {
            info.uuid = UUID.randomUUID().toString();
            info.gaid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", info.uuid).putString("gaid", info.gaid).commit();
        }
        return info;
    }
}
