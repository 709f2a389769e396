// Part of the IGG SDK stand-in: delivers SDK callbacks later, on the main thread, as the SDK does.
package com.syvitia.sdk.internal;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private static Handler s_handler;

    private MainThread() {
    }

    public static synchronized void post(Runnable callback) {
        if (s_handler == null) {
            s_handler = new Handler(Looper.getMainLooper());
        }
        s_handler.post(callback);
    }
}
