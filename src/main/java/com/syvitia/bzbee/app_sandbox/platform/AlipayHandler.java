package com.syvitia.bzbee.app_sandbox.platform;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay payment for the mainland. It keeps the server config that the account handler loads;
 * no Alipay payment is started outside the mainland build.
 */
public class AlipayHandler extends HandlerBase {

    private static String TAG = "AlipayHandler";

    private static AlipayHandler m_instance = new AlipayHandler();

    private JSONObject m_serverConfig = null;

    private AlipayHandler() {
    }

    public static AlipayHandler getInstance() {
        return m_instance;
    }

    /**
     * An empty or malformed config leaves no config behind.
     */
    public void parseServerConfig(String serverConfig) {
        m_serverConfig = null;
        if (serverConfig == null || serverConfig.isEmpty()) {
            return;
        }
        try {
            m_serverConfig = new JSONObject(serverConfig);
        } catch (JSONException e) {
            Log.e(TAG, "parseServerConfig", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
