/*
 * Runs one scripted session that prints rather than asserts. The only checks are Game.await
 * failing when IAPDataFinish is missing and any exception thrown along the way.
 */
package com.solrato.splattheskull;

import android.view.MotionEvent;
import android.view.View;

import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.sdk.iap.IAPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.GameBackend;

/**
 * Starts the game (README: mvn -q test -Dtest=Start): MainActivity under Robolectric with the
 * stand-ins in place, then plays the GL thread's part for a frame, a tap, the store, the house
 * ads and the back key. Each line "engine: ..." is a call that reached the native engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() throws Exception {
        GameBackend backend = new GameBackend("skull.png", "http://127.0.0.1/skull");
        Connect.host = backend.host();
        MainActivity activity = Game.start();
        Game.store.addProduct("no_ads", "$1.99");

        OwnGameController game = OwnGameController.Instance;
        // The renderer callbacks are called by hand with null GL objects, in the order a GL thread
        // would call them: created, then changed with the screen size, then one frame.
        game.onSurfaceCreated(null, null);
        game.onSurfaceChanged(null, activity.getWidthScreen(), activity.getHeightScreen());
        game.onDrawFrame(null);
        View decor = activity.getWindow().getDecorView();
        // A down and an up at 160, 235, the centre of the default 320 x 470 screen.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 235, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 160, 235, 0));

        int mark = Game.mark();
        IAPManager.getInstance().queryItem("no_ads", true);
        Game.await(mark, "IAPDataFinish");
        // Asks the backend set up above for one house ad and prints the array.
        System.out.println("house ads: " + Arrays.toString(Connect.getListAds("start", 1)));
        activity.onBackPressed();
        backend.stop();
    }
}
