/*
 * Turns image assets into GL textures, once per name. The first call decodes the bitmap through
 * AssetsLoader, uploads it and caches {id, width, height}, and later calls return that same array.
 * Neither the lazy singleton nor the map is synchronized, so every call belongs on the one GL
 * thread.
 */
package com.dratatec.ownengine.io;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

/**
 * GL textures made from assets, kept by name. Must be used on the GL thread.
 */
public class OwnGLTexturePool {
    private static OwnGLTexturePool Instance;
    public static OwnGLTexturePool getInstance() {
        if (Instance == null) {
            Instance = new OwnGLTexturePool();
        }
        return Instance;
    }

    private HashMap<String, int[]> textures = new HashMap<>();

    /**
     * Gives {texture id, width, height}, the same one for the same name, or null when the asset
     * can't be read.
     */
    public int[] loadTexture(String name) {
        // A miss for an unreadable asset is not cached, so each such call reads the asset again.
        int[] texture = textures.get(name);
        if (texture != null) {
            return texture;
        }
        Bitmap bmp = AssetsLoader.getInstance().loadImageBmp(name);
        if (bmp == null) {
            return null;
        }
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Only the base level is uploaded, so a mipmap min filter would leave the texture
        // incomplete; linear filtering avoids that.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        // Width and height are read before recycle frees the bitmap's pixels, which the GL copy
        // already holds.
        texture = new int[]{id[0], bmp.getWidth(), bmp.getHeight()};
        bmp.recycle();
        textures.put(name, texture);
        return texture;
    }
}
