/*
 * Keeps one process-wide instance bound to an OwnActivity, set by Initialize and read by
 * getInstance, and forwards screen size, link opening and exit to that activity. shareScreen turns
 * a raw pixel array the size of the activity's screen into a bitmap. Once write permission is in
 * place, shareIt writes the bitmap as a JPEG to external storage and starts an ACTION_SEND
 * activity carrying the image and a message.
 */
package com.dratatec.ownengine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Helper {
    /**
     * Returns null until Initialize has run; each Initialize call replaces the previous instance.
     */
    public static Helper getInstance(){
        return Instance;
    }

    public static void Initialize(OwnActivity activity){
        Instance = new Helper(activity);
    }

    private static Helper Instance;
    private OwnActivity activity;

    public Helper(OwnActivity activity){
        this.activity = activity;
    }

    public void shareScreen(int[] pixelGlo, String messages){
        // pixelGlo must hold at least width*height ints for the current screen size, because
        // setPixels reads that many. The offset starts at the last row and the stride walks
        // upward; for example w=4, h=3 gives offset 8, so rows are read from 8, then 4, then 0.
        Bitmap bit = Bitmap.createBitmap(getWidthScreen(), getHeightScreen(), Bitmap.Config.ARGB_8888);
        // Negative stride flips the GL pixel rows into bitmap order
        bit.setPixels(pixelGlo, getWidthScreen() * getHeightScreen() - getWidthScreen(), -getWidthScreen(), 0, 0, getWidthScreen(), getHeightScreen());

        // Below Android M the permission is granted at install time, so sharing goes straight
        // ahead. From M on, if it is not yet granted, only the request (code 2100) is made and
        // this call shares nothing, so the caller must call again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2100);
            } else {
                shareIt(bit, messages);
            }
        } else {
            shareIt(bit, messages);
        }
    }

    public void shareIt(Bitmap iconShare, String messages) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The result of mkdir is not checked; if the directory can't be made, the write below
        // throws and is caught.
        File file = new File(Environment.getExternalStorageDirectory(), "GBC_FOTO");
        if (!file.exists()) {
            file.mkdir();
        }
        File shareFile = new File(file, "shareFoto.jpg");
        try {
            // Each share overwrites the same file. If writing fails, the trace is printed and
            // nothing is shared.
            OutputStream out = new FileOutputStream(shareFile);
            iconShare.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Uri uri = Uri.fromFile(shareFile);

        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messages);
        shareIntent.setType("image/jpeg");
        // The request code 2101 is what the activity's onActivityResult receives when the share
        // activity returns.
        activity.startActivityForResult(shareIntent, 2101);
    }

    public int getHeightScreen(){
        return activity.getHeightScreen();
    }

    public int getWidthScreen(){
        return activity.getWidthScreen();
    }

    /**
     * If no installed app handles ACTION_VIEW for this Uri, startActivity throws
     * ActivityNotFoundException.
     */
    public void openLink(String link){
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    public void doExit(){
        activity.exitGame();
    }
}
