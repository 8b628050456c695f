/*
 * An activity that sets up Helper and AssetsLoader with itself on creation and passes resume and
 * pause on to OwnGameController.Instance. That instance must be set before the first onResume, or
 * the call throws a NullPointerException. The activity also reports the screen size in pixels,
 * hides the system bars and can end the whole process.
 */
package com.dratatec.ownengine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.dratatec.ownengine.io.AssetsLoader;

public class OwnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.Initialize(this);
        AssetsLoader.Initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OwnGameController.Instance.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OwnGameController.Instance.pause();
    }

    public int getWidthScreen() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightScreen() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void setImmersive() {
        // Sticky immersive mode keeps the status and navigation bars hidden, and a swipe shows
        // them only for a moment. The layout flags size the content as if the bars were gone.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void exitGame() {
        finish();
        // Killing the process after finish means static instances such as
        // OwnGameController.Instance do not survive into a later launch.
        Process.killProcess(Process.myPid());
    }
}
