/*
 * Lazily created singleton that gives native callers save and load through OwnSaveData, plain-text
 * sharing, and image download. It reaches the activity through OwnGameController.Instance, so a
 * controller must exist before any of these are called. downloadImageFromLink fetches on a new
 * thread and reports back through one of two native callbacks. On success, the pixels come in the
 * same size-then-pixels form that AssetsLoader produces.
 */
package com.dratatec.ownengine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dratatec.ownengine.io.AssetsLoader;
import com.dratatec.ownengine.io.OwnSaveData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class OwnUtilities {
    public static OwnUtilities getInstance(){
        if (Instance == null){
            Instance = new OwnUtilities();
        }
        return Instance;
    }
    private static OwnUtilities Instance;

    private OwnUtilities(){

    }

    public void doSave(String fileName, String data, String dirName){
        // A new OwnSaveData is built per call, so no state is kept between save and load.
        OwnSaveData saveData = new OwnSaveData(OwnGameController.Instance.getActivity(), fileName, dirName);
        saveData.save(data);
    }

    public String doLoad(String fileName, String dirName){
        OwnSaveData saveData = new OwnSaveData(OwnGameController.Instance.getActivity(), fileName, dirName);
        return saveData.load();
    }

    public void shareText(String messages) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messages);
        shareIntent.setType("text/plain");
        // The activity's onActivityResult receives request code 2102 when the share returns.
        OwnGameController.Instance.getActivity().startActivityForResult(shareIntent, 2102);
    }

    public void downloadImageFromLink(final String s) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    URL url = new URL(s);
                    InputStream in = url.openStream();
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    // If the stream can't be decoded, bmp is null and convertBmp returns null, so
                    // onSuccessDownloadImage is called with null. Only IOException, including a
                    // malformed URL, leads to onFailedDownloadImage. Both callbacks run on this
                    // background thread.
                    onSuccessDownloadImage(AssetsLoader.getInstance().convertBmp(bmp));
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailedDownloadImage();
                }
            }
        });
        th.start();
    }

    public native void onSuccessDownloadImage(int[][] resource);
    public native void onFailedDownloadImage();
}
