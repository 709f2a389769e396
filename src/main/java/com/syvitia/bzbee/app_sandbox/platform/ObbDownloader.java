package com.syvitia.bzbee.app_sandbox.platform;

import android.content.Context;

/**
 * Locates the main expansion file (OBB) of this version in the app's OBB folder.
 */
public class ObbDownloader {

    private static Context s_context = null;
    private static int s_versionCode = 0;

    public static void setContext(Context context) {
        s_context = context;
    }

    public static void setVersionCode(int versionCode) {
        s_versionCode = versionCode;
    }

    /**
     * The standard path: <OBB folder>/main.<versionCode>.<package>.obb
     */
    public static String getObbFilePath() {
        return s_context.getObbDir().getPath() + "/main." + s_versionCode + "." + s_context.getPackageName() + ".obb";
    }
}
