/*
 * Drives the native game from the GL thread. Touches are mapped from screen pixels onto the fixed
 * canvas size given by MainActivity, then passed to native handlers.
 */
package com.solrato.splattheskull;

import com.dratatec.ownengine.OwnActivity;
import com.dratatec.ownengine.OwnGameController;

import javax.microedition.khronos.opengles.GL10;

public class MainGame extends OwnGameController {
    private int wAsli ,hAsli ,wCanvas ,hCanvas;

    public MainGame(OwnActivity context,int wCanvas,int hCanvas) {
        super(context,wCanvas,hCanvas);
        // Asks GLSurfaceView to keep the GL context across pause, so GL resources need not be
        // rebuilt on resume where the device allows it.
        getmGLSurfaceView().setPreserveEGLContextOnPause(true);
        wAsli = context.getWidthScreen();
        hAsli = context.getHeightScreen();
        this.wCanvas = wCanvas;
        this.hCanvas = hCanvas;
    }

    @Override
    public void onJavaTouchBegin(int tid, int x, int y) {
        // Scales by canvas over screen, multiplying first: x 540 on a 1080-wide screen with canvas
        // 768 maps to 540*768/1080 = 384.
        onTouchBegin(tid,x*wCanvas/wAsli,y*hCanvas/hAsli);
    }

    @Override
    public void onJavaTouchDragged(int tid, int x, int y) {
        onTouchDragged(tid,x*wCanvas/wAsli,y*hCanvas/hAsli);
    }

    @Override
    public void onJavaTouchEnded(int tid, int x, int y) {
        onTouchEnded(tid,x*wCanvas/wAsli, y*hCanvas/hAsli);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        super.onDrawFrame(unused);
        // Native main runs once per frame, after the engine's own drawing.
        main();
    }

    public native void main();

    public  native void setCallDibukaDariluar();

    public native void onTouchBegin(int tid,int x,int y);
    public native void onTouchDragged(int tid,int x,int y);
    public native void onTouchEnded(int tid,int x,int y);
}
