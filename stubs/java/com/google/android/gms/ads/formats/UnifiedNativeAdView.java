/*
 * Stand-in for Google Mobile Ads (not rebuilt here: the real SDK needs Google Play services and
 * Google's servers). Only what AdsManager calls; every load fills at once with one plain
 * placeholder ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Shows each view it is given, one under the other. */
public class UnifiedNativeAdView extends LinearLayout {
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        // Adding the view as a child happens only here; the library's setters just register views
        // already in the layout.
        addView(view);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setHeadlineView(View view) {
        addView(view);
    }

    public void setBodyView(View view) {
        addView(view);
    }

    public void setImageView(View view) {
        addView(view);
    }

    public void setIconView(View view) {
        addView(view);
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        // Needs setCallToActionView first, or this throws NullPointerException.
        callToActionView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ad.click();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
