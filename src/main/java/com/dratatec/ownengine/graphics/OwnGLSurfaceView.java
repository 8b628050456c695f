/*
 * A plain GLSurfaceView built from a context, with no behaviour of its own.
 */
package com.dratatec.ownengine.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class OwnGLSurfaceView extends GLSurfaceView {
    public OwnGLSurfaceView(Context context) {
        super(context);
    }
}
