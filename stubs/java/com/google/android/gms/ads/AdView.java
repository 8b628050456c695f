/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The banner: a plain green bar once loaded. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Without setAdSize this throws NullPointerException; the library throws IllegalStateException
     * when the size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(46, 125, 50));
        setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }
}
