package com.syvitia.bzbee.static_app;

import android.app.Activity;

/**
 * Entry points of the native game (libapp_sandbox.so). Every method is implemented in native code.
 */
public class GameEntry {

    public static native void setDeviceModel(String deviceModel);

    public static native void setMainObbPath(String obbPath);

    public static native void setObbVersionCode(int versionCode);

    public static native void setApplicationName(String applicationName);

    public static native void setVersionName(String versionName);

    public static native void setAndroidVersion(String androidVersion);

    public static native void setNativeActivity(Activity activity);

    public static native void setDumpFilePath(String dumpFilePath);

    public static native void setDeviceId(String deviceId);

    public static native String getGameId();

    public static native String getScretKey();

    public static native String getPaymentKey();

    public static native boolean getIsChinaMainland();

    public static native void onResume();

    public static native void onPause();

    /**
     * Steps the game by one frame. Called on the game worker thread.
     */
    public static native void step();

    /**
     * Hands a protocol message to the game.
     */
    public static native void sendMessage(int msgId, byte[] data);
}
