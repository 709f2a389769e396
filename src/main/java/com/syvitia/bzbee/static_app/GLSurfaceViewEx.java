package com.syvitia.bzbee.static_app;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the native renderer draws the game into.
 */
public class GLSurfaceViewEx extends SurfaceView {

    public GLSurfaceViewEx(Context context) {
        super(context);
    }
}
