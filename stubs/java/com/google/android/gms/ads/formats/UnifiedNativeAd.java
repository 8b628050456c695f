/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * The placeholder native ad: a word each for its texts, an orange icon and a blue image, or no
 * image while a test sets withoutImages, as a real ad may come.
 */
public class UnifiedNativeAd {
    /**
     * Not in the library; each ad reads it once, when it is built.
     */
    public static boolean withoutImages;
    private AdListener listener;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;

    /**
     * Public here; the library's class is abstract and its ads come only from AdLoader.
     */
    public UnifiedNativeAd(Context context, AdListener listener) {
        this.listener = listener;
        icon = solid(context, 8, Color.rgb(239, 108, 0));
        images = withoutImages ? Collections.<NativeAd.Image>emptyList()
                : Collections.singletonList(solid(context, 32, Color.rgb(21, 101, 192)));
    }

    private static NativeAd.Image solid(Context context, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new NativeAd.Image(new BitmapDrawable(context.getResources(), bitmap));
    }

    public String getHeadline() {
        return "Headline";
    }

    public String getBody() {
        return "Body";
    }

    public String getCallToAction() {
        return "Install";
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    /** A click opens the ad and closes it again, through the AdLoader's listener. */
    void click() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
