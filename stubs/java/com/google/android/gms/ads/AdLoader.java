/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private Context context;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private AdListener adListener;

    public void loadAd(AdRequest request) {
        loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(context, adListener));
    }

    public static class Builder {
        private AdLoader loader = new AdLoader();

        /**
         * The ad unit id is ignored here; the library sends it with each request.
         */
        public Builder(Context context, String adUnitId) {
            loader.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loader.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
