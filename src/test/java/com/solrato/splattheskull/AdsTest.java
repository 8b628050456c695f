/*
 * Drives AdsManager after a full game start and checks its effects on the wrapper layout, on the
 * engine calls recorded by Game and on the InterstitialAd log. Each test calls Game.start first,
 * because AdsManager.getInstance and OwnGameController.Instance are filled in during startup.
 * Banner checks read view visibility and layout rules, and the rewarded and native checks compare
 * the engine calls made since a mark.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.sdk.ads.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerIsAddedHiddenThenPlacedAndHidden() throws Exception {
        Game.start();
        AdsManager ads = AdsManager.getInstance();
        RelativeLayout wrapper = OwnGameController.Instance.getWrapper();
        // hideBanner comes first, so the new banner is expected at child index 1, after the GL
        // view at index 0, and already invisible.
        ads.hideBanner();
        ads.putBannerAds("banner-unit");
        AdView banner = (AdView) wrapper.getChildAt(1);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // 50 dp on the 470 dp screen, in the 1128 units of the canvas.
        assertEquals(120, ads.getBannerHeight(), 1);

        ads.showBannerOnTop();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // Moving to the bottom must also clear the top rule, which the getRule of 0 below shows;
        // setting the bottom rule alone is not enough.
        ads.showBannerOnBot();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        ads.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void rewardedAdPaysOnceAfterItClosesAndReloads() throws Exception {
        Game.start();
        AdsManager ads = AdsManager.getInstance();
        ads.loadAd("rewarded-unit");
        assertTrue(ads.isRewardedLoaded());
        // The mark is taken after loading, so only calls caused by showing the ad are compared.
        int mark = Game.mark();
        ads.showRewardedAds("rewarded-unit");
        assertEquals(Collections.singletonList("onFinishWatchAds"), Game.since(mark));
        // Right after showing, a rewarded ad is expected to be loaded again.
        assertTrue(ads.isRewardedLoaded());

        // A close without a reward pays nothing.
        ads.onRewardedVideoAdClosed();
        assertEquals(Collections.singletonList("onFinishWatchAds"), Game.since(mark));
    }

    @Test
    public void interstitialIsShownAndLoadedAgainAfterItCloses() throws Exception {
        Game.start();
        AdsManager ads = AdsManager.getInstance();
        ads.loadInterstitialAds("interstitial-unit");
        // Two shows in a row both log, so the interstitial must be loaded again between them; one
        // entry per show gives 2.
        ads.tryShowAds();
        ads.tryShowAds();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void nativeAdSendsItsIconShowsAndIsReplacedAfterAClick() throws Exception {
        Game.start();
        AdsManager ads = AdsManager.getInstance();
        RelativeLayout wrapper = OwnGameController.Instance.getWrapper();
        int mark = Game.mark();
        // The first call only loads a native ad and sends its icon to the engine, and the wrapper
        // still holds just the GL view; the second call adds the ad's view.
        ads.addAdsToLayout();
        assertEquals(1, wrapper.getChildCount());
        // The orange icon, red and blue swapped.
        assertEquals(Collections.singletonList("sendAdsIcon 8x8 ff006cef"), Game.since(mark));

        ads.addAdsToLayout();
        UnifiedNativeAdView view = (UnifiedNativeAdView) wrapper.getChildAt(1);
        mark = Game.mark();
        // A click removes the shown view and loads a replacement, whose icon is sent again.
        ads.nativeAdsClicked();
        assertFalse(view.getParent() == wrapper);
        assertEquals(1, wrapper.getChildCount());
        assertEquals(Collections.singletonList("sendAdsIcon 8x8 ff006cef"), Game.since(mark));
    }

    @Test
    public void nativeAdWithoutImagesIsReplacedByTheNextOne() throws Exception {
        Game.start();
        AdsManager ads = AdsManager.getInstance();
        RelativeLayout wrapper = OwnGameController.Instance.getWrapper();
        // The flag makes the next loaded native ad have no images. The finally block resets it
        // even if the call throws, so later tests get normal ads.
        UnifiedNativeAd.withoutImages = true;
        try {
            ads.addAdsToLayout();
        } finally {
            UnifiedNativeAd.withoutImages = false;
        }
        // The imageless ad is never added. This call loads a new ad instead, and only the one
        // after it puts a view at index 1.
        ads.addAdsToLayout();
        assertEquals(1, wrapper.getChildCount());
        ads.addAdsToLayout();
        assertTrue(wrapper.getChildAt(1) instanceof UnifiedNativeAdView);
    }
}
