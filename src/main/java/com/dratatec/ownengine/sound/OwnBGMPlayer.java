/*
 * Keeps an asset manager and a context in static fields, set by initialize and shared by every
 * caller.
 */
package com.dratatec.ownengine.sound;

import android.content.Context;
import android.content.res.AssetManager;

public class OwnBGMPlayer {
    private static AssetManager assetManager;
    private static Context context;

    public static void initialize(AssetManager assetManager, Context context) {
        OwnBGMPlayer.assetManager = assetManager;
        OwnBGMPlayer.context = context;
    }
}
