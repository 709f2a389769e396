// Stand-in for the IGG SDK's app config service (the maker's SDK is not served here).
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the config named name from the resource /com/syvitia/sdk/service/name.json.
 */
public class IGGAppConfigService {

    public interface AppConfigListener {
        void onAppConfigLoadFinished(IGGException exception, IGGAppConfig appConfig);
    }

    public void load(String name, IGGSDKConstant.IGGAppConfigContentFormat format, final AppConfigListener listener) {
        String raw = read(name);
        final IGGAppConfig config = raw == null ? null : new IGGAppConfig(raw, System.currentTimeMillis() / 1000);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    listener.onAppConfigLoadFinished(IGGException.exception("120101", "404"), null);
                } else {
                    listener.onAppConfigLoadFinished(IGGException.noneException(), config);
                }
            }
        });
    }

    /**
     * The text of the config, or null when there is no such config.
     */
    private static String read(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")) {
            return null;
        }
        InputStream in = IGGAppConfigService.class.getResourceAsStream("/com/syvitia/sdk/service/" + name + ".json");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
