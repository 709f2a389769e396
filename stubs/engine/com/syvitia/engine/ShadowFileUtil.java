// Stand-in for the native game's asset access (libapp_sandbox.so): Robolectric serves FileUtil's
// native method from here.
package com.syvitia.engine;

import android.content.res.AssetManager;

import com.syvitia.bzbee.static_baseutil.FileUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileUtil.class)
public class ShadowFileUtil {

    public static AssetManager assetManager;

    @Implementation
    protected static void initNativeAssetsManager(AssetManager manager) {
        assetManager = manager;
    }
}
