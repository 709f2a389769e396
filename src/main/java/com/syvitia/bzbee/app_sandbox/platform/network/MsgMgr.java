package com.syvitia.bzbee.app_sandbox.platform.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.bzbee.static_app.GameEntry;
import com.syvitia.bzbee.static_app.GameThreadClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes protocol messages between the game and the handlers. A message from the game runs the
 * method registered for its id on the main thread; a message to the game is handed to it on the
 * game thread, or at once with sendMessageDirct.
 */
public class MsgMgr {

    public static final String TAG = "MsgMgr";

    private static MsgMgr s_instance = new MsgMgr();

    private Handler m_mainHandler = null;

    private final Map<Integer, Object> m_targets = new HashMap<>();
    private final Map<Integer, Method> m_methods = new HashMap<>();

    private MsgMgr() {
    }

    public static MsgMgr getInstance() {
        return s_instance;
    }

    public void initialize(Activity activity) {
        m_mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Binds msgId to the public method methodName(int, RawDataInputStream) of target. A later
     * registration of the same id replaces the earlier one.
     */
    public void registerMessage(int msgId, Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName, int.class, RawDataInputStream.class);
            synchronized (m_methods) {
                m_targets.put(msgId, target);
                m_methods.put(msgId, method);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "registerMessage " + msgId + ": no method " + methodName, e);
        }
    }

    /**
     * Called by the native game with a message for the Java side.
     */
    public static void onRecvMessage(final int msgId, final byte[] data) {
        s_instance.m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                s_instance.dispatchMessage(msgId, data);
            }
        });
    }

    private void dispatchMessage(int msgId, byte[] data) {
        Object target;
        Method method;
        synchronized (m_methods) {
            target = m_targets.get(msgId);
            method = m_methods.get(msgId);
        }
        if (method == null) {
            Log.w(TAG, "no handler for message " + msgId);
            return;
        }
        try {
            method.invoke(target, msgId, new RawDataInputStream(data));
        } catch (Exception e) {
            Log.e(TAG, "message " + msgId + " failed", e);
        }
    }

    /**
     * Queues the message onto the game thread, which hands it to the game before its next step.
     */
    public void sendMessage(final ProtocolMsg msg) {
        GameThreadClient.getInstance().queueGameEvent(new Runnable() {
            @Override
            public void run() {
                GameEntry.sendMessage(msg.getMsgId(), msg.getData());
            }
        });
    }

    /**
     * Hands the message to the game at once, on the calling thread.
     */
    public void sendMessageDirct(ProtocolMsg msg) {
        GameEntry.sendMessage(msg.getMsgId(), msg.getData());
    }
}
