/*
 * Saves and loads one string as UTF-8 bytes in a file under a private app folder. Save replaces
 * the whole file, and load reads it back whole. I/O failures are printed and swallowed, so a
 * failed save gives the caller no sign and a failed load looks like an empty save.
 */
package com.dratatec.ownengine.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One text file, fileName, in the folder dirName of the app's private storage.
 */
public class OwnSaveData {
    private File file;

    public OwnSaveData(Context context, String fileName, String dirName) {
        // getDir creates the folder when it is missing, so no mkdirs call is needed.
        file = new File(context.getDir(dirName, Context.MODE_PRIVATE), fileName);
    }

    public void save(String data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives an empty string when nothing was saved.
     */
    public String load() {
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full.
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
