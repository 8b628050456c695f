/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

/**
 * Unlike the library's listener, no load, failure or click callbacks exist here.
 */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
