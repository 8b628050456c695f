/*
 * Holds the activity and sign-in options for Play services in a singleton that Initialize creates.
 * getInstance returns null until then, and each Initialize replaces the earlier instance.
 * handleOnActivityResult accepts results and ignores them.
 */
package com.dratatec.ownengine.sdk.playservice;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dratatec.ownengine.OwnActivity;

public class PlayServiceManager {

    private static PlayServiceManager Instance;
    public static PlayServiceManager getInstance()
    {
        return Instance;
    }
    public static void Initialize(OwnActivity activity, GoogleSignInOptions signInOptions)
    {
        Instance = new PlayServiceManager(activity, signInOptions);
    }

    private OwnActivity activity;
    private GoogleSignInOptions signInOptions;

    private PlayServiceManager(OwnActivity activity, GoogleSignInOptions signInOptions)
    {
        this.activity = activity;
        this.signInOptions = signInOptions;
    }

    /**
     * Nothing in the game starts a sign-in, so no result here belongs to this manager.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
