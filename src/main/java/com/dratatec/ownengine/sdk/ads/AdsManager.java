/*
 * Wraps the Google Mobile Ads SDK so the game engine can show banner, interstitial, rewarded video
 * and native ads through one shared instance that Initialize creates. Most public methods post
 * their work to the activity's UI thread, so the ad views are created and changed there. Rewarded
 * ads are kept per ad unit id in a map, and the listener callbacks set flags that decide when the
 * reward reaches native code and when the last shown ad is reloaded. A loaded native ad is kept
 * until addAdsToLayout turns it into a view, and its icon is sent to native code as pixel data.
 */
package com.dratatec.ownengine.sdk.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dratatec.ownengine.OwnActivity;
import com.dratatec.ownengine.OwnGameController;
import com.dratatec.ownengine.io.AssetsLoader;

import java.util.HashMap;

public class AdsManager implements RewardedVideoAdListener
{

    /**
     * Set only by Initialize, so getInstance returns null until Initialize has run.
     */
    private static AdsManager Instance;
    /**
     * Maps each rewarded ad unit id to its ad object; filled on the UI thread by
     * addRewardedVideoAd.
     */
    private HashMap<String, RewardedVideoAd> rewardedMap;
    private AdsBuilderHelper builderHelper;
    /**
     * Set by onRewarded and read and cleared in onRewardedVideoAdClosed, so the reward is
     * delivered at most once for each close.
     */
    private boolean doGiveReward;
    private InterstitialAd interstitialAd;

    /**
     * Banner height in game canvas units, not in screen pixels; stays 0 until putBannerAds has run
     * on the UI thread.
     */
    private int bannerHeight = 0;
    private AdView bannerAds;

    public static void Initialize(OwnActivity activity, AdsBuilderHelper helper, String admobID)
    {
        AdsManager.Instance = new AdsManager(activity, helper, admobID);
    }

    public static AdsManager getInstance()
    {
        return AdsManager.Instance;
    }

    private OwnActivity activity;

    /**
     * Ads initialization runs at construction, so Initialize must be called before any load or
     * show method.
     */
    private AdsManager(OwnActivity activity, AdsBuilderHelper helperBuilder, String admobID)
    {
        this.builderHelper = helperBuilder;
        this.rewardedMap = new HashMap<String, RewardedVideoAd>();
        this.activity = activity;
        MobileAds.initialize(activity, admobID);
    }

    public void putBannerAds(final String adsId)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                bannerAds = new AdView(activity);

                bannerAds.setAdSize(AdSize.SMART_BANNER);
                bannerAds.setAdUnitId(adsId);

                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAds.loadAd(adRequest);

                // Converts the banner's pixel height to canvas units by the ratio of canvas height
                // to screen height: a 100 px banner on a 1920 px screen with a canvas 960 high
                // gives 100 / 1920 * 960 = 50.
                bannerHeight = bannerAds.getAdSize().getHeightInPixels(activity);
                bannerHeight = (int)((float)bannerHeight / activity.getHeightScreen() * OwnGameController.Instance.gethCanvas());

                OwnGameController.Instance.addBanner(bannerAds);
                // The banner is added hidden, and only showBannerOnTop or showBannerOnBot makes it
                // visible.
                bannerAds.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void showBannerOnTop()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (bannerAds != null)
                {
                    // New layout params replace the old ones, so a banner moved from bottom to top
                    // does not keep the old bottom rule.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    bannerAds.setLayoutParams(params);
                    bannerAds.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showBannerOnBot()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (bannerAds != null)
                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    bannerAds.setLayoutParams(params);
                    bannerAds.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideBanner()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (bannerAds != null)
                {
                    bannerAds.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public int getBannerHeight()
    {
        return bannerHeight;
    }

    /**
     * One flag shared by every rewarded ad id, because this object is the listener for all of
     * them.
     */
    private boolean isRewardedLoaded = false;

    public void addRewardedVideoAd(final String adsId)
    {
        // The anonymous Runnable has its own this, so the manager is captured here to act as the
        // listener.
        final AdsManager listener = this;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
                rewardedAd.setRewardedVideoAdListener(listener);

                rewardedMap.put(adsId, rewardedAd);
            }
        });
    }

    public void loadAd(final String adsId)
    {
        // When the id is new, addRewardedVideoAd posts its Runnable first; UI thread Runnables run
        // in the order they are posted, or at once when already on that thread, so the map holds
        // the entry before the lookup below.
        if (rewardedMap.get(adsId) == null)
        {
            this.addRewardedVideoAd(adsId);
        }

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RewardedVideoAd rewardedAd = rewardedMap.get(adsId);
                // builderHelper may be null; in that case a default request is used.
                if (builderHelper == null)
                {
                    AdRequest request = new AdRequest.Builder().build();
                    rewardedAd.loadAd(adsId, request);
                }
                else
                {
                    AdRequest request = builderHelper.buildRequest();
                    rewardedAd.loadAd(adsId, request);
                }
            }
        });
    }

    public void showRewardedAds(final String adsId)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RewardedVideoAd rewardedVideoAd = rewardedMap.get(adsId);
                // The show only happens when the ad has loaded, and lastActiveId is recorded only
                // then, so the reload on close targets the ad that was really shown.
                if (rewardedVideoAd.isLoaded())
                {
                    lastActiveId = adsId;
                    rewardedVideoAd.show();
                }
            }
        });
    }

    public boolean isRewardedLoaded()
    {
        return isRewardedLoaded;
    }

    public void onRewardedVideoAdLoaded()
    {
        isRewardedLoaded = true;
    }

    public void onRewardedVideoStarted()
    {

    }

    public void onRewardedVideoAdOpened()
    {
        // Cleared on open, so isRewardedLoaded reports false until a new load completes.
        isRewardedLoaded = false;
    }

    public void onRewardedVideoAdLeftApplication()
    {

    }

    public void onRewardedVideoCompleted()
    {

    }

    private String lastActiveId;

    /**
     * The reward arrives through onRewarded before the close; native code is told here, then the
     * flag is reset and the same ad id is loaded again for the next view.
     */
    public void onRewardedVideoAdClosed()
    {
        if (doGiveReward)
        {
            onFinishWatchAds();
            doGiveReward = false;
        }
        loadAd(lastActiveId);
    }

    public void onRewardedVideoAdFailedToLoad(int i)
    {

    }

    public void onRewarded(RewardItem rewardItem)
    {
        doGiveReward = true;
    }


    /**
     * Each call makes a new interstitial object and replaces the one before; tryShowAds uses
     * whichever was made last.
     */
    public void loadInterstitialAds(final String adsID)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(adsID);
                interstitialAd.setAdListener(new AdListener()
                {
                    public void onAdClosed()
                    {
                        // Load the next interstitial.
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }

                    public void onAdOpened()
                    {

                    }
                });

                // Starts the first load; after that, each close loads the next ad into the same
                // object.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void tryShowAds()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // If the interstitial has not finished loading, nothing is shown.
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
            }
        });
    }

    private String nativeAdsId;

    private AdLoader adLoader;
    private UnifiedNativeAd theLoadedAd;
    private UnifiedNativeAdView theClickedView;

    /**
     * Builds the loader on the calling thread and stores the id, so that later removals and
     * failures can load again with the same id.
     */
    public void loadNativeAds(String id)
    {
        nativeAdsId = id;
        adLoader = new AdLoader.Builder(activity, id)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
                {
                    public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd)
                    {
                        theLoadedAd = unifiedNativeAd;
                        NativeAd.Image icon = unifiedNativeAd.getIcon();

                        Bitmap bmp = null;
                        if (icon != null)
                        {
                            Drawable drawable = unifiedNativeAd.getIcon().getDrawable();
                            if (drawable != null)
                            {
                                // The bitmap takes the drawable's own size, so the icon keeps its
                                // native resolution when sent to native code.
                                bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                                drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

                                Canvas canvas = new Canvas(bmp);

                                // Clear to transparent white before drawing the icon.
                                for (int x = 0; x < bmp.getWidth(); x++)
                                {
                                    for (int y = 0; y < bmp.getHeight(); y++)
                                    {
                                        bmp.setPixel(x, y, 0xFFFFFF);
                                    }
                                }

                                drawable.getBounds();
                                drawable.draw(canvas);
                            }
                        }

                        if (bmp != null)
                        {
                            // The icon reaches native code as the int grid that convertBmp
                            // returns; no icon, or a drawable that is null, means nothing is sent.
                            int[][] iconData = AssetsLoader.getInstance().convertBmp(bmp);
                            sendAdsIcon(iconData);
                        }
                    }
                })
                .withAdListener(new AdListener()
                {
                    // The shown view is removed when the ad closes, and removeAdsFromLayout then
                    // loads a new ad.
                    public void onAdClosed()
                    {
                        super.onAdClosed();
                        removeAdsFromLayout();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void addAdsToLayout()
    {
        // When no ad is ready this only starts a load and returns, so the caller must call again
        // once the ad has loaded.
        if (theLoadedAd == null)
        {
            loadNativeAds(nativeAdsId);
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Any failure here, such as an ad with no images or no icon, is logged, no view is
                // added and a new ad is loaded in place of this one.
                try
                {
                    // Concatenating with the empty string turns a null asset into the text "null"
                    // rather than throwing.
                    String headline = "" + theLoadedAd.getHeadline();
                    String body = "" + theLoadedAd.getBody();
                    String callToActionStr = "" + theLoadedAd.getCallToAction();

                    UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);

                    Button callToAction = new Button(activity);
                    callToAction.setText(callToActionStr);
                    adView.setCallToActionView(callToAction);

                    TextView headerTV = new TextView(activity);
                    headerTV.setText(headline);
                    adView.setHeadlineView(headerTV);

                    TextView bodyTV = new TextView(activity);
                    bodyTV.setText(body);
                    adView.setBodyView(bodyTV);

                    ImageView imageView = new ImageView(activity);
                    // Throws if the ad has no images, which sends control to the catch below.
                    imageView.setImageDrawable(theLoadedAd.getImages().get(0).getDrawable());
                    adView.setImageView(imageView);

                    ImageView iconH = new ImageView(activity);
                    iconH.setImageDrawable(theLoadedAd.getIcon().getDrawable());
                    adView.setIconView(iconH);

                    adView.setNativeAd(theLoadedAd);

                    // Places the view's top-left corner at the screen center with integer
                    // division: on a 1080 by 1920 screen this is (540, 960).
                    adView.setX(activity.getWidthScreen() / 2);
                    adView.setY(activity.getHeightScreen() / 2);

                    // Kept so that nativeAdsClicked and removeAdsFromLayout can reach the view
                    // that is on screen.
                    theClickedView = adView;

                    OwnGameController.Instance.getWrapper().addView(adView);
                    Log.e("NATIVE ADS", "VIEW IS SUCCESFULLY ADDED");
                }
                catch (Exception e)
                {
                    Log.e("NATIVE ADS", "FAILED TO ADD VIEW");
                    e.printStackTrace();
                    theLoadedAd = null;
                    loadNativeAds(nativeAdsId);
                }
            }
        });
    }

    public void removeAdsFromLayout()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Does nothing if no native view is showing; otherwise it removes and destroys
                    // the view, clears both the view and the ad, and loads the next ad.
                    if (theClickedView != null)
                    {
                        OwnGameController.Instance.getWrapper().removeView(theClickedView);
                        theClickedView.destroy();
                        theClickedView = null;
                        theLoadedAd = null;

                        loadNativeAds(nativeAdsId);
                    }
                }
                catch (Exception e)
                {

                }
            }
        });
    }

    public void nativeAdsClicked()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (theClickedView != null)
                {
                    if (theClickedView.getCallToActionView() != null)
                    {
                        // Forwards a click from the game to the call-to-action button, so the SDK
                        // handles it as a tap on the ad.
                        theClickedView.getCallToActionView().performClick();
                    }

                    Log.e("NATIVE ADS", "PERFORMING CLICK");
                }
                else
                {
                    Log.e("NATIVE ADS", "VIEW IS NULL");
                }
            }
        });
    }

    /**
     * Implemented in native code; receives the pixel grid made from the native ad's icon.
     */
    public native void sendAdsIcon(int[][] data);

    /**
     * Implemented in native code; called once for each closed rewarded ad that granted a reward.
     */
    public native void onFinishWatchAds();
}
