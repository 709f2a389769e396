/*
 * Declares one native method that passes an Android AssetManager to native code.
 */
package com.syvitia.bzbee.static_baseutil;

import android.content.res.AssetManager;

public class FileUtil {
    public static native void initNativeAssetsManager(AssetManager assetManager);
}
