/*
 * Holds one process-wide GameHelper bound to the launching activity, so game code can end that
 * activity with a result code and then shut the engine down through Helper. getInstance returns
 * null until initialize runs, and MainActivity uses that null to tell a first launch from a
 * repeat.
 */
package com.solrato.splattheskull;

import android.app.Activity;

import com.dratatec.ownengine.Helper;

public class GameHelper {
    private static GameHelper ourInstance = null;

    public static GameHelper getInstance() {
        return ourInstance;
    }

    /**
     * Creates the shared instance; called from MainActivity's onCreate()
     * @param activity instance of MainActivity
     */
    public static void initialize(Activity activity) {
        ourInstance = new GameHelper(activity);
    }

    /**
     * To call this method when game needs to be closed
     * @param score result code handed back to the calling activity
     */
    public void sendResult(int score){
        System.out.println("PRINT SCORE JAVA "+score);
        activity.setResult(score);
        activity.finish();
        Helper.getInstance().doExit();
    }

    private Activity activity;
    private GameHelper(Activity activity) {
        this.activity = activity;
    }

}
