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

    /** Prints a value that the app hands to the engine. */
    private static <T> T print(String name, T value) {
        System.out.println("engine has " + name + ": " + value);
        return value;
    }

    @Implementation
    protected static void setDeviceModel(String model) {
        deviceModel = print("device model", model);
    }

    @Implementation
    protected static void setMainObbPath(String path) {
        mainObbPath = print("OBB path", path);
    }

    @Implementation
    protected static void setObbVersionCode(int versionCode) {
        obbVersionCode = print("OBB version code", versionCode);
    }

    @Implementation
    protected static void setApplicationName(String name) {
        applicationName = print("app name", name);
    }

    @Implementation
    protected static void setVersionName(String name) {
        versionName = print("version name", name);
    }

    @Implementation
    protected static void setAndroidVersion(String version) {
        androidVersion = print("Android version", version);
    }

    @Implementation
    protected static void setNativeActivity(Activity activity) {
        nativeActivity = activity;
    }

    @Implementation
    protected static void setDumpFilePath(String path) {
        dumpFilePath = print("dump path", path);
    }

    @Implementation
    protected static void setDeviceId(String id) {
        deviceId = print("device id", id);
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
