/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Showing logs it, opens the ad and closes it at once. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This never fails and never calls the listener, unlike the library.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs even when not loaded and needs a listener; the library ignores show until an ad has
     * loaded.
     */
    public void show() {
        Log.i("InterstitialAd", "shown " + adUnitId);
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
