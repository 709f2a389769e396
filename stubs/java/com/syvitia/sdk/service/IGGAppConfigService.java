// Stand-in for the IGG SDK's app config service (the maker's SDK is not served here).
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        try (InputStream in = IGGAppConfigService.class.getResourceAsStream("/com/syvitia/sdk/service/" + name + ".json")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
