package com.syvitia.bzbee.static_app;

import android.content.Context;

/**
 * The game view. The folder of the assets unpacked from the OBB is shared by every view.
 */
public class OpenGLESView extends GLSurfaceViewEx {

    private static String s_obbAssetsDir = "";

    public OpenGLESView(Context context) {
        super(context);
    }

    public static void setObbAssetsDir(String obbAssetsDir) {
        s_obbAssetsDir = obbAssetsDir;
    }
}
