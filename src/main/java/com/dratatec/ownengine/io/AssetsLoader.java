/*
 * Loads packaged assets for native code. Each requested name is mapped to a renamed asset path
 * with a stored extension, and that asset is copied byte by byte, XORed, into the app cache
 * directory. It is then decoded as an image or font, or returned as a path. Images come back as a
 * two-element int array holding width and height, then pixels with red and blue swapped. Fonts are
 * drawn into one square ALPHA_8 atlas of 96 cells with a rectangle per glyph. Each async method
 * starts a new thread and reports through OwnGameController.Instance native callbacks, so
 * Initialize and a controller must exist first.
 */
package com.dratatec.ownengine.io;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.dratatec.ownengine.OwnActivity;
import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.sound.OwnBGMPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AssetsLoader {
    public static void Initialize(OwnActivity activity){
        Instance = new AssetsLoader(activity);
        Log.d("CALLING", "ASSETS LOADER INITIALIZED");
    }

    /**
     * Returns null before Initialize has run.
     */
    public static AssetsLoader getInstance(){
        Log.d("CALLING", "GET INSTANCE ASSETSLOADER");
        return Instance;
    }

    private static AssetsLoader Instance;
    private OwnActivity activity;
    private AssetManager assetManager;
    private AssetsLoader(OwnActivity activity){
        this.activity = activity;
        assetManager = activity.getAssets();
        OwnBGMPlayer.initialize(assetManager, activity);
    }

    /**
     * Creates each parent directory of dir under abspath, with every segment renamed by
     * enkripName, and skips the last segment because it is the file name. For "img/ui/btn.png" it
     * creates the renamed "img" folder, then the renamed "ui" folder inside it. A path without '/'
     * creates nothing, and mkdir failures are not checked.
     */
    private void dirChecker(String abspath, String dir) {
        String[] a = dir.split("/");
        String cur = "";
        for (int i = 0; i < a.length - 1; ++i) {
            cur += "/"+enkripName(a[i]);
            File fd = new File(abspath+cur);
            if (!fd.isDirectory()) {
                fd.mkdir();
            }
        }
    }

    /**
     * Returns the absolute cache path of the decoded copy, or null on any failure. The extension
     * is taken after the first '.', so "a.b.png" gives "b.png" and falls to the last branch. A
     * name without '.' makes substring throw, which is caught and gives null. The cache file is
     * rewritten on every call.
     */
    private String getFile(String _path) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            dirChecker(activity.getCacheDir().getAbsolutePath(), _path);
            String storedExtension = null;
            int xorKey = 0;
            String path = "";
            int dotIndex = _path.indexOf('.');
            String pathFirst = _path.substring(0, dotIndex);
            String pathExt = _path.substring(dotIndex + 1);
            // Matching is case-sensitive, so "PNG" or "JPG" fall through to the "ogt" branch,
            // while "TTF" is listed separately.
            if (pathExt.compareTo("jpg") == 0 || pathExt.compareTo("png") == 0) {
                storedExtension = "oga";
                xorKey = 127;
            } else if (pathExt.compareTo("mp3") == 0 || pathExt.compareTo("ogg") == 0) {
                storedExtension = "ogm";
                xorKey = 127;
            } else if (pathExt.compareTo("ttf") == 0 || pathExt.compareTo("TTF") == 0) {
                storedExtension = "ogf";
                xorKey = 127;
            } else {
                storedExtension = "ogt";
                xorKey = 127;
            }
            // Traced through enkripName, "img/btn.png" becomes "_d9/4ke.oga", which is the asset
            // name opened and the relative cache path written.
            String fn = enkripName(pathFirst) + "." + storedExtension;
            in = activity.getAssets().open(fn);
            path = activity.getCacheDir().getAbsolutePath() + "/" + fn;

            // The cache file sits under the same renamed relative path as the asset, so dirChecker
            // must have created its parent folders first.
            out = new FileOutputStream(new File(path));
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // Assets are stored XOR-obfuscated; decode them into the cache dir
            while (read > 0) {
                // Every byte is XORed with xorKey, which is the same for every type; only the
                // stored extension differs.
                for (int i = 0; i < read; ++i) {
                    buffer[i] = (byte) (buffer[i] ^ xorKey);
                }
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.flush();
            out.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Replaces every character except '/' with the one nine places earlier in a 64-character
     * alphabet (a-z, A-Z, 0-9, space, underscore), wrapping around. For example, 'k' (10) becomes
     * 'b' (1), and 'a' (0) gives -9+64=55, which is '3'. A character outside the alphabet gets
     * indexOf -1, which gives 54, '2', so '.' and '-' both become '2'. Keeping '/' preserves the
     * folder structure.
     */
    private String enkripName(String _path) {
        String cur = "";

        for (int i = 'a'; i <= 'z'; ++i) {
            cur += (char) i;
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            cur += (char) i;
        }
        for (int i = '0'; i <= '9'; ++i) {
            cur += (char) i;
        }
        cur += " ";
        cur += "_";

        char[] chunk = new char[cur.length()];
        for (int i = 0; i < cur.length(); ++i) {
            chunk[i] = cur.charAt(i);
        }

        String path = "";
        for (int i = 0; i < _path.length(); ++i) {
            if (_path.charAt(i) != '/') {
                int temp = cur.indexOf(_path.charAt(i)) - 9;
                if (temp < 0) {
                    temp += cur.length();
                }
                path += cur.charAt(temp);
            } else {
                path += "/";
            }
        }
        return path;
    }

    /**
     * Returns null when the file can't be had or decoded; the success log line is written either
     * way.
     */
    public Bitmap loadImageBmp(String s){
        Log.d("CALLING", "JAVA LOAD IMAGE");
        Bitmap bit = null;
        try{
            bit = BitmapFactory.decodeFile(getFile(s));
        } catch (Exception e){
            Log.e("Assets Loader", "Image on " + s + " does not exist");
        }
        Log.d("CALLING", "SUCCESS LOAD IMAGE");
        return bit;
    }

    public int[] loadImageGL(String s){
        return OwnGLTexturePool.getInstance().loadTexture(s);
    }

    /**
     * Surrounding whitespace is trimmed before lookup. A missing asset or undecodable file makes
     * bmp null, and the exception from getWidth is caught, so null is returned.
     */
    public int[][] loadImage(String s) {
        Log.d("CALLING", "JAVA LOAD IMAGE " + s);
        Bitmap bmp;
        s = s.trim();
        Log.d("CALLING", "JAVA LOAD IMAGE TRIMMED " + s);
        int[][] az = null;
        try {
            String file = getFile(s);
            bmp = BitmapFactory.decodeFile(file);

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            int[] pixels = new int[w * h];
            Log.d("CALLING", "JAVA LOAD IMAGE " + file + " " + w + " " + h);
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);

            // ARGB to ABGR
            for (int i = 0; i < pixels.length; ++i) {
                int a = (pixels[i] >> 24) & 0xff;
                int r = (pixels[i] >> 16) & 0xff;
                int g = (pixels[i] >> 8) & 0xff;
                int b = (pixels[i]) & 0xff;

                // The masks drop sign-extended bits from the shifts. For example, 0xFF112233 (a
                // FF, r 11, g 22, b 33) becomes 0xFF332211.
                pixels[i] = (a << 24) | r | (g << 8) | (b << 16);
            }
            az = new int[2][];
            az[0] = new int[]{w, h};
            az[1] = pixels;
            // The bitmap is freed once its pixels are copied and must not be used afterwards.
            bmp.recycle();
        } catch (Exception e) {
            Log.e("Assets Loader", "Image on " + s + " does not exist");
        }
        Log.d("CALLING", "SUCCESS LOAD IMAGE");
        return az;
    }

    /**
     * Does the same channel swap as loadImage but recycles the caller's bitmap, so the caller must
     * not use it afterwards. A null bitmap or any other exception gives null.
     */
    public int[][] convertBmp(Bitmap bitmap){
        int[][] az = null;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; ++i) {
                int a = (pixels[i] >> 24) & 0xff;
                int r = (pixels[i] >> 16) & 0xff;
                int g = (pixels[i] >> 8) & 0xff;
                int b = (pixels[i]) & 0xff;

                pixels[i] = (a << 24) | r | (g << 8) | (b << 16);
            }
            az = new int[2][];
            az[0] = new int[]{w, h};
            az[1] = pixels;
            bitmap.recycle();
        } catch (Exception e){}
        return az;
    }

    /**
     * Renders one character into an ALPHA_8 bitmap of measured width by the given height, with the
     * baseline at height minus descent so descenders fit. A character that measures 0 wide makes
     * createBitmap throw. Each returned pixel keeps only the alpha in its top byte with 0xff in
     * the low byte; an alpha of 0x80 becomes 0x800000FF.
     */
    public int[][] getImageFor(Typeface face, int height, char code){
        TextPaint paint = new TextPaint();
        paint.setTypeface(face);
        paint.setTextSize(height);
        // setColor with 0xff0000 leaves alpha at 0, so setAlpha is needed to draw at all.
        paint.setColor(0xff0000);
        paint.setAlpha(0xff);
        paint.setTextAlign(Paint.Align.LEFT);
        int width = (int) paint.measureText(code+"");

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(image);

        c.drawText(code+"", 0, height - paint.getFontMetrics().descent, paint);

        int[][] azCh = new int[2][];
        azCh[0] = new int[]{width, height};
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        String charStr = "";
        for (int i = 0; i < pixels.length; ++i){
            if (pixels[i] != 0){
                charStr += "1";
            } else charStr += "0";
            if (i != 0 && i % width == 0) charStr += "\n";
            pixels[i] = (pixels[i] >>> 24) << 24 | 0xff;
        }
        azCh[1] = pixels;
        return azCh;
    }

    public byte[] getPixels(Bitmap bitmap)
    {
        // Copies the raw buffer, whose rows are getRowBytes long and may include padding; ALPHA_8
        // uses one byte per pixel.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes()*bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Expects an ALPHA_8 bitmap whose rows have no padding, since i walks the byte buffer straight
     * through. Any nonzero alpha, even an anti-aliased edge of 0x40, becomes 0xFF0000FF, and zero
     * stays 0.
     */
    public int[][] convertToArrInt(Bitmap img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[][] res = new int[2][];
        res[0] = new int[]{w, h};
        int[] pixelsDt = new int[w*h];
        byte[] pixels = getPixels(img);
        for (int i = 0; i < pixelsDt.length; ++i){
            int color = pixels[i] != 0 ? 255 : 0;
            pixelsDt[i] = color | (color << 24);
        }
        res[1] = pixelsDt;
        return res;
    }

    /**
     * One thread loads the images in array order and calls finishLoadOneImageAtlas for each,
     * passing null when loadImage fails. It then calls finishLoadAllImageAtlas once, even for an
     * empty array. All callbacks run on this thread.
     */
    public void createTextureAsync(final int idAtlas, final String[] resourceName){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("JAVA", "LOAD ATLAS " + idAtlas + " WITH " + resourceName.length + " IMAGE");
                for (int i = 0 ; i < resourceName.length ; i++){
                    Log.d("JAVA", "LOAD IMAGE FOR " + resourceName[i]);
                    OwnGameController.Instance.finishLoadOneImageAtlas(idAtlas, loadImage(resourceName[i]));
                }
                OwnGameController.Instance.finishLoadAllImageAtlas(idAtlas);
            }
        });
        th.start();
    }

    /**
     * Returns the decoded cache path, or null if the asset can't be copied.
     */
    public String getFullPathForDoc(String docName) {
        return getFile(docName);
    }

    public void createTTFAsync(final int idAtlas, final String s){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Always requested at size 40, in the default typeface when the font file can't be
                // had. If load rejects the cell size, idAtlas gets no callback.
                String file = getFile(s);
                Typeface face = file != null ? Typeface.createFromFile(file) : Typeface.DEFAULT;
                load(face, 40, 0, 0, idAtlas);
            }
        });
        th.start();
    }

    /**
     * Measures advance widths for the 95 printable ASCII characters 32 to 126 and for char 0,
     * which is stored at index 95. A cell is the widest advance plus 2*fontPadX wide and
     * ceil(|top|+|bottom|) plus 2*fontPadY high. Only a larger side from 40 to 180 is accepted: 40
     * gives a 512 texture, 41 to 80 gives 1024, and 81 to 180 gives 2048. For a 30x47 cell,
     * TEX_DIM is 47, which gives 1024. Otherwise it returns false and no callback is made.
     */
    private boolean load(Typeface typeface, int fontSize, int fontPadX, int fontPadY, int idAtlas) {
        float[] widths = new float[96];
        int cellHeight = fontSize;
        int cellWidth = 0;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setColor(0xffffffff);
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = (float) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
        float fontTop = (float) Math.ceil(Math.abs(fm.ascent));
        float fontDescent = (float) Math.ceil(Math.abs(fm.descent));
        {
            float maxWidth = 0;
            char[] s = new char[2];
            float[] w = new float[2];
            int index = 0;
            for (char i = 32; i <= 126; ++i) {
                s[0] = i;
                paint.getTextWidths(s, 0, 1, w);
                widths[index] = w[0];
                if (widths[index] > maxWidth) {
                    maxWidth = widths[index];
                }
                ++index;
            }
            s[0] = 0;
            paint.getTextWidths(s, 0, 1, w);
            widths[index] = w[0];
            if (widths[index] > maxWidth) {
                maxWidth = widths[index];
            }
            cellWidth = (int) maxWidth + fontPadX * 2;
            cellHeight = (int) fontHeight + fontPadY * 2;
        }
        int TEX_DIM = 1024;
        if (cellWidth > cellHeight) TEX_DIM = cellWidth;
        else TEX_DIM = cellHeight;
        if (TEX_DIM >= 40 && TEX_DIM <= 180) {
            int dimFinal = 1024;
            if (TEX_DIM <= 24){
                dimFinal = 256;
            } else if (TEX_DIM <= 40){
                dimFinal = 512;
            } else if (TEX_DIM <= 80){
                dimFinal = 1024;
            } else dimFinal = 2048;

            Bitmap bitmap = Bitmap.createBitmap(dimFinal, dimFinal, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);
            bitmap.eraseColor(0);
            int baseX = dimFinal / cellWidth;
            int baseY = (int) Math.ceil(96 / (float)baseX);
            float x = fontPadX;
            // The baseline sits at the bottom of the first cell, raised by the descent and
            // padding, so descenders stay inside the cell.
            float y = (cellHeight - 1) - fontDescent - fontPadY;
            char[] s = new char[2];
            for (char i = 32; i <= 126; ++i) {
                s[0] = i;
                canvas.drawText(s, 0, 1, x, y, paint);
                x += cellWidth;
                // A row wraps when the next cell would cross the right edge; with dimFinal 1024
                // and cellWidth 30, cells start at 0 through 990, giving 34 per row. The rectangle
                // loop below repeats this layout. With fontPadX 0, as createTTFAsync passes, both
                // tests agree, and they must stay in step for the rectangles to match the drawn
                // glyphs.
                if ((x + cellWidth - fontPadX) > dimFinal) {
                    x = fontPadX;
                    y += cellHeight;
                }
            }
            s[0] = 0;
            // Char 0 is drawn in the cell after '~', matching widths[95] and texC[95].
            canvas.drawText(s, 0, 1, x, y, paint);

            float xd = 0, yd = 0;
            int[][] texC = new int[96][];
            for (int i = 0 ; i < 96 ; i++){
                // Each rectangle is x, y, the glyph's own advance width (truncated, not the cell
                // width), and cellHeight minus 2.
                texC[i] = new int[]{(int)xd, (int)yd, (int)widths[i], cellHeight - 2};
                xd += cellWidth;
                if (xd + cellWidth > dimFinal){
                    xd = 0;
                    yd+= cellHeight;
                }
            }
            // The atlas is passed as a hard-edged alpha mask built by convertToArrInt.
            OwnGameController.Instance.finishLoadAtlas(idAtlas, convertToArrInt(bitmap), texC);
            return true;
        }
        return false;
    }

    public void loadImageAsync(final String s) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap, which may be null, is appended to the controller's finished images
                // from this background thread.
                OwnGameController.Instance.addFinishImage(loadImageBmp(s));
            }
        });
        th.start();
    }
}
