/*
 * Base for a game whose logic and drawing run in native code. The constructor builds a layout
 * around an OpenGL ES 2.0 surface that renders continuously, makes this object its renderer, and
 * routes touches on the window's decor view here. The GL callbacks build a fixed look-at view
 * matrix and an orthographic projection over the logical canvas size, then pass them to native
 * methods. Touch events are split per pointer into three abstract handlers. Instance lets other
 * engine classes reach the activity and the native callbacks, and pause and resume keep the
 * surface and the native side in step.
 */
package com.dratatec.ownengine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.dratatec.ownengine.graphics.OwnGLSurfaceView;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class OwnGameController implements GLSurfaceView.Renderer, View.OnTouchListener {
    /**
     * Set by the constructor to the most recently built controller; null before any is built.
     */
    public static OwnGameController Instance;

    /**
     * Column-major 4x4 matrices in the layout android.opengl.Matrix uses, filled on the GL thread
     * by the surface callbacks.
     */
    public float[] mProjectionMatrix = new float[16];
    public float[] mViewMatrix       = new float[16];
    public float[] mProjectionViewMatrix = new float[16];

    private RelativeLayout wrapper;
    private OwnGLSurfaceView mGLSurfaceView;
    private LinkedList<Bitmap> finishImages;
    private LinkedList<Integer> listAtlasFinish;
    private OwnActivity activity;

    /**
     * Logical canvas size fixed at construction; the projection maps this size, not the physical
     * surface size, onto the screen.
     */
    protected int wCanvas, hCanvas;
    public int getwCanvas(){
        return wCanvas;
    }

    public int gethCanvas(){
        return hCanvas;
    }

    public OwnGLSurfaceView getmGLSurfaceView() {
        return mGLSurfaceView;
    }

    /**
     * Creates views and calls setContentView, so it must run on the UI thread. setBesarCanvas
     * hands the canvas size to native code at the end.
     */
    public OwnGameController(OwnActivity activity, int canvasW, int canvasH){
        Instance = this;

        wrapper = new RelativeLayout(activity);
        mGLSurfaceView = new OwnGLSurfaceView(activity);
        mGLSurfaceView.setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil buffer.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        wrapper.addView(mGLSurfaceView);
        finishImages = new LinkedList<>();
        listAtlasFinish = new LinkedList<>();

        this.activity = activity;
        activity.setContentView(wrapper);
        // Coordinates reaching the touch handlers are therefore window pixels, not canvas units.
        activity.getWindow().getDecorView().setOnTouchListener(this);

        wCanvas = canvasW;
        hCanvas = canvasH;
        setBesarCanvas(wCanvas, hCanvas);
    }

    // JNI METHOD
    public native void finishLoadOneImageAtlas(int id, int[][] imageResource);
    public native void finishLoadAllImageAtlas(int id);
    public native void finishLoadAtlas(int id, int[][] imageResource, int[][] coord);

    public native void glPaused();
    public native void glResume();

    public native void onSurfaceCreated(float[] viewMatrices, int w, int h);
    public native void onSurfaceChanged(int w, int h, float[] projMatrix, float[] viewMatrix);
    public native void setBesarCanvas(int w, int h);

    /**
     * The id is the MotionEvent pointer id, which stays the same for one finger across begin, drag
     * and end; x and y are truncated to int.
     */
    public abstract void onJavaTouchBegin(int id, int x, int y); // x, y not convert
    public abstract void onJavaTouchDragged(int id, int x, int y); // x, y not convert
    public abstract void onJavaTouchEnded(int id, int x, int y); // x, y not convert

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 2f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Native code gets the view matrix with the physical screen size from the activity, not
        // the canvas size.
        onSurfaceCreated(mViewMatrix, activity.getWidthScreen(), activity.getHeightScreen());
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        for (int i = 0 ; i < 16 ; i++){
            mProjectionMatrix[i] = 0.0f;
        }

        // Left 0, right wCanvas, bottom hCanvas, top 0 makes y grow downward. For an 800x480
        // canvas, (0,0) maps to clip (-1,1) at top-left and (800,480) maps to (1,-1). The camera
        // at z=2 puts the z=0 plane at distance 2, inside the 0 to 50 depth range.
        Matrix.orthoM(mProjectionMatrix, 0, 0, wCanvas, hCanvas, 0, 0.0f, 50.0f);

        // multiplyMM computes left times right, so points are transformed by the view matrix
        // first, then by the projection.
        Matrix.multiplyMM(mProjectionViewMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        for (int i = 0 ; i < 16 ; i++){
            Log.d("PVMATRIX", "i: " + i + ", " + mProjectionViewMatrix[i]);
        }

        for (int i = 0 ; i < 16 ; i++){
            Log.d("PMATRIX", "i: " + i + ", " + mProjectionMatrix[i]);
        }

        for (int i = 0 ; i < 16 ; i++){
            Log.d("VMATRIX", "i: " + i + ", " + mViewMatrix[i]);
        }
        // The native parameter named viewMatrix receives the combined projection-view matrix; the
        // view matrix alone is not passed here.
        onSurfaceChanged(width, height, mProjectionMatrix, mProjectionViewMatrix);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A MOVE reports every pointer held; the other actions report the pointer they are about.
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        // getActionMasked strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
        // any finger.
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onJavaTouchBegin(id, (int)event.getX(index), (int)event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // One MOVE event can hold several pointers, so every one of them gets a drag call
                // with its own id and position.
                for (int i = 0 ; i < event.getPointerCount() ; i++){
                    onJavaTouchDragged(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onJavaTouchEnded(id, (int)event.getX(index), (int)event.getY(index));
                break;
            default:
                break;
        }
        // Consuming every event keeps the later MOVE and UP events of the same gesture coming to
        // this listener.
        return true;
    }

    public void addFinishImage(Bitmap bmp){
        finishImages.add(bmp);
    }

    /**
     * The surface's GL thread is restarted before native code is told to resume; pause stops it
     * first, then notifies native code.
     */
    public void resume() {
        getmGLSurfaceView().onResume();
        glResume();
    }

    public void pause() {
        getmGLSurfaceView().onPause();
        glPaused();
    }

    public RelativeLayout getWrapper() {
        return wrapper;
    }

    /**
     * Added after the GL surface, so the banner is drawn above it in the layout.
     */
    public void addBanner(AdView adView) {
        wrapper.addView(adView);
    }

    public OwnActivity getActivity(){return activity;}
}
