// Stand-in for the native game (libapp_sandbox.so): Robolectric serves GameEntry's native methods
// from here.
package com.syvitia.engine;

import android.app.Activity;

import com.syvitia.bzbee.static_app.GameEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameEntry.class)
public class ShadowGameEntry {

    public static String deviceModel;
    public static String mainObbPath;
    public static int obbVersionCode;
    public static String applicationName;
    public static String versionName;
    public static String androidVersion;
    public static Activity nativeActivity;
    public static String dumpFilePath;
    public static String deviceId;
    public static boolean resumed;

    static void reset() {
        deviceModel = null;
        mainObbPath = null;
        obbVersionCode = 0;
        applicationName = null;
        versionName = null;
        androidVersion = null;
        nativeActivity = null;
        dumpFilePath = null;
        deviceId = null;
        resumed = false;
    }

    @Implementation
    protected static void setDeviceModel(String model) {
        deviceModel = model;
    }

    @Implementation
    protected static void setMainObbPath(String path) {
        mainObbPath = path;
    }

    @Implementation
    protected static void setObbVersionCode(int versionCode) {
        obbVersionCode = versionCode;
    }

    @Implementation
    protected static void setApplicationName(String name) {
        applicationName = name;
    }

    @Implementation
    protected static void setVersionName(String name) {
        versionName = name;
    }

    @Implementation
    protected static void setAndroidVersion(String version) {
        androidVersion = version;
    }

    @Implementation
    protected static void setNativeActivity(Activity activity) {
        nativeActivity = activity;
    }

    @Implementation
    protected static void setDumpFilePath(String path) {
        dumpFilePath = path;
    }

    @Implementation
    protected static void setDeviceId(String id) {
        deviceId = id;
    }

    @Implementation
    protected static String getGameId() {
        return Engine.config("engine.gameId");
    }

    @Implementation
    protected static String getScretKey() {
        return Engine.config("engine.secretKey");
    }

    @Implementation
    protected static String getPaymentKey() {
        return Engine.config("engine.paymentKey");
    }

    @Implementation
    protected static boolean getIsChinaMainland() {
        return Boolean.parseBoolean(Engine.config("engine.chinaMainland"));
    }

    @Implementation
    protected static void onResume() {
        resumed = true;
    }

    @Implementation
    protected static void onPause() {
        resumed = false;
    }

    @Implementation
    protected static void step() {
        Engine.step();
    }

    @Implementation
    protected static void sendMessage(int msgId, byte[] data) {
        Engine.receive(msgId, data);
    }
}
