// Stand-in for the IGG SDK's incident collector (the maker's SDK is not served here).
package com.syvitia.sdk.incident;

import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;

import java.io.File;

/**
 * Accepts an incident whose post file exists, and logs it.
 */
public class IGGIncidentCollector {

    private static final String TAG = "IGGIncidentCollector";

    public interface IncidentListener {
        void onFinished(IGGException exception, boolean success, String code, String description);
    }

    public void saveIncident(IGGIncident incident, final IncidentListener listener) {
        File file = incident == null ? null : incident.postFile();
        final boolean success = file != null && file.isFile();
        final String description;
        if (success) {
            description = "";
            Log.i(TAG, "incident saved: " + incident.describe() + " size=" + file.length());
        } else {
            description = file == null ? "no post file" : "post file not found: " + file.getPath();
            Log.w(TAG, "incident not saved: " + description);
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onFinished(IGGException.noneException(), true, "0", "");
                } else {
                    listener.onFinished(IGGException.exception("120401", "404"), false, "404", description);
                }
            }
        });
    }
}
