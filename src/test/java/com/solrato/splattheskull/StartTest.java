/*
 * Checks what startup builds, and how the lifecycle, GL callbacks, touches, back key and exit
 * reach the engine, by comparing recorded engine calls after a mark. Each test starts through
 * Game, which resets GameHelper and binds the store first. One test also builds a second activity
 * on top of a running game.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratatec.ownengine.Helper;
import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.io.AssetsLoader;
import com.dratatec.ownengine.sdk.ads.AdsManager;
import com.dratatec.ownengine.sdk.analytics.AnalyticsManager;
import com.dratatec.ownengine.sdk.iap.IAPManager;
import com.dratatec.ownengine.sdk.playservice.PlayServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpTheEngineAndASecondStartLeaves() throws Exception {
        // The mark is taken before start, so the startup calls themselves, such as setBesarCanvas,
        // are seen.
        int mark = Game.mark();
        MainActivity activity = Game.start();
        OwnGameController game = OwnGameController.Instance;
        RelativeLayout wrapper = game.getWrapper();
        View content = activity.findViewById(android.R.id.content);
        assertSame(wrapper, ((android.view.ViewGroup) content).getChildAt(0));
        assertSame(game.getmGLSurfaceView(), wrapper.getChildAt(0));
        // The default screen is 320 x 470 pixels.
        assertEquals("setBesarCanvas 768 1128", Game.await(mark, "setBesarCanvas"));
        // Every singleton must exist after one start.
        for (Object instance : new Object[]{Helper.getInstance(), AssetsLoader.getInstance(), AdsManager.getInstance(),
                AnalyticsManager.getInstance(), IAPManager.getInstance(), PlayServiceManager.getInstance(), GameHelper.getInstance()}) {
            assertNotNull(instance);
        }

        // A second MainActivity started while the first runs finishes at once with result -1,
        // which is RESULT_OK. OwnGameController.Instance is left as it was.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(-1, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
        assertSame(game, OwnGameController.Instance);
    }

    @Test
    public void openedByAnotherAppHandsTheScoreBack() throws Exception {
        int mark = Game.mark();
        // The Message extra makes the game report setCallDibukaDariluar to the engine.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Message", "DrataTec#42");
        MainActivity activity = Game.start(intent).get();
        Game.await(mark, "setCallDibukaDariluar");

        // sendResult sets the activity's result to the score, finishes the activity and kills the
        // process, so the caller gets 250.
        GameHelper.getInstance().sendResult(250);
        assertEquals(250, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception {
        ActivityController<MainActivity> controller = Game.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        int mark = Game.mark();
        // Pause and resume each give one engine call, glPaused and then glResume. After focus
        // returns, the immersive flags are set, and two of them are checked.
        controller.pause().resume().windowFocusChanged(true);
        assertEquals(Arrays.asList("glPaused", "glResume"), Game.since(mark));
        int flags = controller.get().getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void glSurfaceHandsTheMatricesToTheEngine() throws Exception {
        Game.start();
        OwnGameController game = OwnGameController.Instance;
        int mark = Game.mark();
        game.onSurfaceCreated(null, null);
        game.onSurfaceChanged(null, 320, 470);
        game.onDrawFrame(null);
        game.onDrawFrame(null);
        List<String> calls = Game.since(mark);

        // Column-major identity with a translation of -2 along z in element 14.
        float[] view = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -2, 1};
        assertTrue(calls.get(0), calls.get(0).startsWith("onSurfaceCreated [") && calls.get(0).endsWith("] 320 470"));
        assertArrayEquals(view, floats(calls.get(0), 0), 1e-5f);
        // Ortho over the 768 x 1128 canvas, y down, near 0, far 50; then the product with the view.
        float[] ortho = {2 / 768f, 0, 0, 0, 0, -2 / 1128f, 0, 0, 0, 0, -2 / 50f, 0, -1, 1, -1, 1};
        // Only element 14 differs from ortho: (-2/50)(-2) + (-1) = 0.08 - 1 = -0.92.
        float[] product = {2 / 768f, 0, 0, 0, 0, -2 / 1128f, 0, 0, 0, 0, -2 / 50f, 0, -1, 1, -0.92f, 1};
        assertTrue(calls.get(1).startsWith("onSurfaceChanged 320 470 ["));
        assertArrayEquals(ortho, floats(calls.get(1), 0), 1e-5f);
        assertArrayEquals(product, floats(calls.get(1), 1), 1e-5f);
        // Each onDrawFrame gives exactly one main call.
        assertEquals(Arrays.asList("main", "main"), calls.subList(2, 4));
    }

    private static float[] floats(String call, int which) {
        // Takes the list inside the (which+1)-th opening bracket and splits it on commas, so which
        // 0 is the first bracketed list in the call.
        String[] values = call.split("\\[")[which + 1].split("]")[0].split(",");
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Float.parseFloat(values[i]);
        }
        return result;
    }

    @Test
    public void touchesReachTheEngineInCanvasUnits() throws Exception {
        MainActivity activity = Game.start();
        View decor = activity.getWindow().getDecorView();
        int mark = Game.mark();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[0].id = 0;
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 160;
        coords[0].y = 235;
        coords[1].x = 80;
        coords[1].y = 47;
        // Pointer 0 goes down at 160, 235, and at 2.4 canvas units per pixel it arrives as 384,
        // 564. Pointer 1 at 80, 47 arrives as 192 and 112, from 112.8 cut down.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index in the action's high bits marks pointer 1 as the one going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 1, secondDown, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        coords[0].x = 320;
        coords[1].x = 40;
        // One MOVE carrying both pointers gives a drag for each: x goes 320 → 768 and 40 → 96, and
        // y is unchanged.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // An UP carrying only pointer 0 ends that pointer alone.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(Arrays.asList("onTouchBegin 0 384 564", "onTouchBegin 1 192 112",
                "onTouchDragged 0 768 564", "onTouchDragged 1 96 112", "onTouchEnded 0 768 564"), Game.since(mark));
    }

    @Test
    public void backKeyReachesTheEngine() throws Exception {
        MainActivity activity = Game.start();
        int mark = Game.mark();
        activity.onBackPressed();
        // The back key gives exactly one engine call and no other.
        assertEquals(Arrays.asList("backPressed"), Game.since(mark));
    }

    @Test
    public void exitFinishesAndEndsTheProcess() throws Exception {
        MainActivity activity = Game.start();
        // doExit both finishes the activity and kills the process, which Robolectric's
        // ShadowProcess records instead of ending the test run.
        Helper.getInstance().doExit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
