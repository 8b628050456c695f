/*
 * Checks AssetsLoader and the helpers around it against the fixture assets. It covers image
 * decoding into arrays with red and blue swapped, bitmaps, the cache copy, asynchronous atlas and
 * font sheets, GL textures, background loads, saves, share and link intents, and downloads.
 * Results come back either as return values or as engine calls recorded by Game and read with
 * mark, since and await. Each test starts the game first because the singletons are created during
 * startup.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;

import com.dratatec.ownengine.Helper;
import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.OwnUtilities;
import com.dratatec.ownengine.io.AssetsLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Assets are stored as AssetsLoader reads them: art/red.png (3 x 2 of 0x112233), art/blue.png (4 x 1 of 0x1565C0), font.ttf. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void imageAssetsDecodeWithRedAndBlueSwapped() throws Exception {
        MainActivity activity = Game.start();
        AssetsLoader assets = AssetsLoader.getInstance();
        // loadImage gives {width, height} and then the pixels row by row. All 6 pixels of the 3 x
        // 2 image have red and blue swapped and full alpha, so 0x112233 becomes 0xFF332211.
        int[][] image = assets.loadImage("art/red.png");
        assertArrayEquals(new int[]{3, 2}, image[0]);
        int[] pixels = new int[6];
        Arrays.fill(pixels, 0xFF332211);
        assertArrayEquals(pixels, image[1]);

        // The Bitmap keeps the stored colour order; only loadImage swaps.
        Bitmap bitmap = assets.loadImageBmp("art/red.png");
        assertEquals(0xFF112233, bitmap.getPixel(2, 1));
        // getFullPathForDoc copies the asset into a folder inside the cache directory, hence the
        // grandparent check. The copy decodes to the same width.
        File copy = new File(assets.getFullPathForDoc("art/red.png"));
        assertEquals(activity.getCacheDir(), copy.getParentFile().getParentFile());
        assertEquals(3, BitmapFactory.decodeFile(copy.getPath()).getWidth());

        // A missing asset gives null from all three methods, not an exception.
        assertNull(assets.loadImage("art/none.png"));
        assertNull(assets.loadImageBmp("art/none.png"));
        assertNull(assets.getFullPathForDoc("art/none.png"));
    }

    @Test
    public void atlasLoadsEachImageInOrderThenFinishes() throws Exception {
        Game.start();
        int mark = Game.mark();
        // The missing middle image still gives a call, with null, for the same id 5, so there is
        // one call per name in order before the final one. Blue's 0x1565C0 is reported as ffc06515
        // after the swap.
        AssetsLoader.getInstance().createTextureAsync(5, new String[]{"art/red.png", "art/none.png", "art/blue.png"});
        Game.await(mark, "finishLoadAllImageAtlas");
        assertEquals(Arrays.asList("finishLoadOneImageAtlas 5 3x2 ff332211", "finishLoadOneImageAtlas 5 null",
                "finishLoadOneImageAtlas 5 4x1 ffc06515", "finishLoadAllImageAtlas 5"), Game.since(mark));
    }

    @Test
    public void fontGivesAGlyphSheetWith96BoxesAndGlyphPixels() throws Exception {
        Game.start();
        int mark = Game.mark();
        AssetsLoader assets = AssetsLoader.getInstance();
        assets.createTTFAsync(7, "font.ttf");
        String atlas = Game.await(mark, "finishLoadAtlas");
        // The backreference forces the height to equal the width, so the sheet is square. The
        // width is followed by one pixel as eight hex digits and then the box count 96.
        assertTrue(atlas, atlas.matches("finishLoadAtlas 7 (\\d+)x\\1 \\p{XDigit}{8} 96"));
        // A missing font still gives a sheet, in the default typeface.
        assets.createTTFAsync(8, "missing.ttf");
        assertTrue(Game.await(mark, "finishLoadAtlas 8").endsWith(" 96"));

        // getImageFor renders one character at size 40 into {width, height} plus width × height
        // pixels, and the height equals the size.
        int[][] glyph = assets.getImageFor(Typeface.createFromFile(assets.getFullPathForDoc("font.ttf")), 40, 'W');
        int width = glyph[0][0];
        assertTrue(width > 20);
        assertEquals(40, glyph[0][1]);
        assertEquals(width * 40, glyph[1].length);
        // Alpha is the glyph's coverage, red is full: the middle row of W crosses ink and gaps.
        List<Integer> row = new java.util.ArrayList<>();
        for (int x = 0; x < width; x++) {
            // Row 20 of 40 is the middle row, at index width × 20 + x.
            row.add(glyph[1][width * 20 + x]);
        }
        // A W's middle row must hold both a fully covered pixel and an empty one.
        assertTrue(row.toString(), row.contains(0xFF0000FF) && row.contains(0x000000FF));
    }

    @Test
    public void glTextureIsMadeOncePerName() throws Exception {
        Game.start();
        AssetsLoader assets = AssetsLoader.getInstance();
        // loadImageGL returns {id, width, height}, so indices 1 and 2 hold blue.png's 4 x 1 size.
        int[] texture = assets.loadImageGL("art/blue.png");
        assertEquals(Arrays.asList(4, 1), Arrays.asList(texture[1], texture[2]));
        // assertSame checks that the very same array comes back, so the texture is made only once.
        assertSame(texture, assets.loadImageGL("art/blue.png"));
        assertNull(assets.loadImageGL("art/none.png"));
    }

    @Test
    public void imageInTheBackgroundReachesTheController() throws Exception {
        Game.start();
        // finishImages is private, so reflection reads the controller's list that background loads
        // add to.
        Field field = OwnGameController.class.getDeclaredField("finishImages");
        field.setAccessible(true);
        List<?> finished = (List<?>) field.get(OwnGameController.Instance);
        AssetsLoader.getInstance().loadImageAsync("art/blue.png");
        // Polls up to 500 times at 10 ms, about five seconds, because the image arrives later. If
        // it never arrives, get(0) fails on the empty list.
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(4, ((Bitmap) finished.get(0)).getWidth());
    }

    @Test
    public void savedTextComesBack() throws Exception {
        Game.start();
        OwnUtilities utilities = OwnUtilities.getInstance();
        // doSave takes a name, the text and a folder, and doLoad takes a name and a folder. A name
        // never saved loads as an empty string, not null.
        utilities.doSave("slot1", "level=3;score=120", "saves");
        assertEquals("level=3;score=120", utilities.doLoad("slot1", "saves"));
        assertEquals("", utilities.doLoad("slot2", "saves"));
    }

    @Test
    public void shareTextAndOpenLinkStartTheirIntents() throws Exception {
        MainActivity activity = Game.start();
        OwnUtilities.getInstance().shareText("I scored 120");
        // getNextStartedActivityForResult takes the oldest pending start off Robolectric's queue,
        // so each start is checked once.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2102, share.requestCode);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("text/plain", share.intent.getType());
        assertEquals("I scored 120", share.intent.getStringExtra(Intent.EXTRA_TEXT));

        // The link opens with a plain start, not one for a result.
        Helper.getInstance().openLink("https://127.0.0.1/game");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/game", view.getDataString());
    }

    @Test
    public void shareScreenAsksForStorageThenSharesTheFlippedScreen() throws Exception {
        MainActivity activity = Game.start();
        int w = activity.getWidthScreen(), h = activity.getHeightScreen();
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.BLUE);
        Arrays.fill(pixels, 0, w * 16, Color.RED); // GL's first rows are the bottom of the screen.

        // Without the storage permission, the call requests it under code 2100 and starts exactly
        // one activity for result with that code. Nothing is shared yet.
        Helper.getInstance().shareScreen(pixels, "look");
        assertEquals(2100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After the grant, the same call writes the screen as a JPEG under external storage and
        // shares it with code 2101.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Helper.getInstance().shareScreen(pixels, "look");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2101, share.requestCode);
        assertEquals("image/jpeg", share.intent.getType());
        assertEquals("look", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        File jpeg = new File(Environment.getExternalStorageDirectory(), "GBC_FOTO/shareFoto.jpg");
        assertEquals(jpeg.getPath(), share.intent.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        Bitmap shared = BitmapFactory.decodeFile(jpeg.getPath());
        // Buffer rows 0 to 15 are red and land at the bottom after the flip, so y = h - 3 is red
        // and y = 0 is blue. JPEG blurs colours, hence > 200 rather than an exact value.
        assertTrue(Color.red(shared.getPixel(w / 2, h - 3)) > 200);
        assertTrue(Color.blue(shared.getPixel(w / 2, 0)) > 200);
    }

    @Test
    public void downloadedImageReachesTheEngineOrFails() throws Exception {
        Game.start();
        // The PNG bytes come from the cache copy of red.png and are served on a free local port,
        // since port 0 picks one.
        byte[] png = Files.readAllBytes(new File(AssetsLoader.getInstance().getFullPathForDoc("art/red.png")).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            int mark = Game.mark();
            OwnUtilities.getInstance().downloadImageFromLink(base + "/red.png");
            // A good download reaches the engine as the decoded 3 x 2 image, with the same red and
            // blue swap as loadImage.
            assertEquals("onSuccessDownloadImage 3x2 ff332211", Game.await(mark, "onSuccessDownloadImage"));
            mark = Game.mark();
            // No handler matches /gone.png, so the server answers 404 and the engine gets
            // onFailedDownloadImage.
            OwnUtilities.getInstance().downloadImageFromLink(base + "/gone.png");
            Game.await(mark, "onFailedDownloadImage");
        } finally {
            // stop(0) runs in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
