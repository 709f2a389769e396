package com.syvitia.bzbee.static_app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvitia.bzbee.static_baseutil.FileUtil;

/**
 * Base of the game activity. It holds the game view in mRelativeLayout and runs the game thread
 * while the activity is resumed.
 */
public class ActivityBase extends Activity {

    /**
     * Told when the activity comes to the foreground (resume) and goes to the background (pause).
     */
    public interface Fore_BackgroundListener {
        void onForeground();

        void onBackground();
    }

    protected RelativeLayout mRelativeLayout = null;
    protected OpenGLESView mGLView = null;
    protected GameThreadClient mGameThreadClient = null;
    private Fore_BackgroundListener mForeBackgroundListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setId(View.generateViewId());

        mGLView = new OpenGLESView(this);
        mRelativeLayout.addView(mGLView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mRelativeLayout);

        FileUtil.initNativeAssetsManager(getAssets());

        mGameThreadClient = new GameThreadClient();
        mGameThreadClient.init(mGLView);
        mGameThreadClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameThreadClient.active();
        if (mForeBackgroundListener != null) {
            mForeBackgroundListener.onForeground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGameThreadClient.deactive();
        if (mForeBackgroundListener != null) {
            mForeBackgroundListener.onBackground();
        }
    }

    @Override
    protected void onDestroy() {
        mGameThreadClient.quit();
        super.onDestroy();
    }

    public void setForebackgroundListener(Fore_BackgroundListener listener) {
        mForeBackgroundListener = listener;
    }

    /**
     * The folder the native game writes its crash dumps to.
     */
    public String getDumpFilePath() {
        return getFilesDir().getPath() + "/dump/";
    }
}
