/*
 * Starts the game. On the first creation it wires up ads, analytics, Play services, in-app
 * purchases and Connect, then builds MainGame at a fixed 768-unit width. Back presses and activity
 * results are routed to native code and the SDK managers.
 */
package com.solrato.splattheskull;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dratatec.ownengine.OwnActivity;
import com.dratatec.ownengine.sdk.ads.AdsManager;
import com.dratatec.ownengine.sdk.analytics.AnalyticsManager;
import com.dratatec.ownengine.sdk.iap.IAPManager;
import com.dratatec.ownengine.sdk.playservice.PlayServiceManager;

public class MainActivity extends OwnActivity
{
    public native void backPressed();
    // Load the native libraries on application startup.
    static {
        System.loadLibrary("ownlibxml");
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second creation in the same process finds the helper already set, so it instead
        // finishes with RESULT_OK and exits.
        if (GameHelper.getInstance() == null) {
            GameHelper.initialize(this);
            AdsManager.Initialize(this, null, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AnalyticsManager.Initialize(this);
            PlayServiceManager.Initialize(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            Connect.setContext(this);
            // The height keeps the screen's aspect ratio at width 768: a 1080 by 1920 screen gives
            // 1920*768/1080 = 1365 after integer division. Multiplying first avoids losing
            // precision.
            MainGame mainGame = new MainGame(this,768,getHeightScreen()*768/getWidthScreen());
            // An empty VmPolicy builder enables no VM checks and replaces any policy set earlier.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            IAPManager.Initialzie(this, "com.solrato.splattheskull");
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                String pesan = getIntent().getExtras().getString("Message");
                if(pesan!=null)
                {
                    // A launch message containing "DrataTec" tells native code the game was opened
                    // from outside.
                    if(pesan.contains("DrataTec"))
                    {
                        String[] strarr = pesan.split("#");
                        mainGame.setCallDibukaDariluar();
                    }
                }
            }
        }else {
            setResult(RESULT_OK);
            finish();
            exitGame();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is re-applied every time focus returns.
        if (hasFocus) {
            setImmersive();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each result is offered to both managers in turn.
        IAPManager.getInstance().onResultIAP(requestCode, resultCode, data);
        PlayServiceManager.getInstance().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the framework does not close the activity; native code decides
        // what back does.
        backPressed();
    }

}
