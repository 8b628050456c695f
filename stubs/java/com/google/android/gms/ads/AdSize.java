/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    /** As wide as the screen; 32, 50 or 90 dp high for screens up to 400 dp, up to 720 dp, and higher. */
    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}
