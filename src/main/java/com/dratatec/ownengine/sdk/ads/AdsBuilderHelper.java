/*
 * One method that builds an AdRequest on demand.
 */
package com.dratatec.ownengine.sdk.ads;

import com.google.android.gms.ads.AdRequest;

public interface AdsBuilderHelper {
    AdRequest buildRequest();
}
