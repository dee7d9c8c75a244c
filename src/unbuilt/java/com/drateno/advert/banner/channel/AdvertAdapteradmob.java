/*
 * Wraps an AdMob AdView as a banner that a shared BannerManager places on screen. onCreate reads
 * the unit id from AdvertConfig into the static UnitId, builds the AdRequest and calls initBanner,
 * which creates the view once and starts loading it. The listener below sets isLoaded when the
 * load finishes, and showBanner only adds the view to the screen after that, reporting the outcome
 * through the VideoCallback it was given. hideBanner detaches the view but keeps it, while
 * removeBanner destroys it so that the next setBannerAlign builds and loads a new one.
 */
package com.drateno.advert.banner.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerManager;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.common.log.Logger;

public class AdvertAdapteradmob extends BannerAdapter {
    /**
     * Static, so every instance of this class reads and writes the same id; it is filled in
     * onCreate, and while it is empty both initBanner and showBanner stop early.
     */
    public static String UnitId = "";

    private Activity activity;
    private AdView mAdView;
    private AdRequest adRequest;
    VideoCallback callback;
    /**
     * Set only by the listener's onAdLoaded and cleared only by removeBanner; hideBanner leaves it
     * true so the same view can be shown again.
     */
    boolean isLoaded = false;
    private int align = 34;
    boolean showTag = false;

    /**
     * Does nothing once mAdView exists, so repeated calls never start a second load; it passes
     * adRequest to loadAd, so it relies on onCreate having built the request first.
     */
    private void initBanner(Activity activity) {
        if (TextUtils.isEmpty(UnitId)) {
            Logger.e( "AdMob  UnitId  is null");
            return;
        }
        if (mAdView == null) {
            mAdView = new AdView(activity);
            mAdView.setAdUnitId(UnitId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(adListener);
            mAdView.loadAd(adRequest);//加载广告
        }
    }
    @Override
    public boolean hasLoadBanner() {
        return isLoaded;
    }

    @Override
    public void hideBanner(Activity activity) {
        showTag = false;
        Logger.debug( "AdMob hideBanner ");
        if (mAdView != null) {
            BannerManager.removeView(mAdView);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        BannerManager.getInstance().init(activity);
        UnitId = AdvertConfig.getConfigValue(AdvertConfig.AdType.Platform_BannerAd, "AdMob", "ad_admob_banner_unitId");
        if(TextUtils.isEmpty(UnitId)) {
            Logger.e( "AdMob  Banner UnitId null");
            return;
        } else {
            adRequest = new AdRequest.Builder().build();
            initBanner(activity);
        }

    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onDestroy(Activity activity) {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        showTag = false;
        // Resetting the flag and dropping the view lets initBanner, reached through
        // setBannerAlign, build a fresh AdView; until that happens showBanner reports
        // onAdFailedToLoad.
        isLoaded = false;
        Logger.debug( "AdMob removeBanner ");
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }
    @Override
    public void setBannerAlign(Activity activity, int gravity) {
        this.align = gravity;
        Logger.debug( "AdMob setBannerAlign");
        initBanner(activity);
    }
    @Override
    public void showBanner(Activity activity, VideoCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(UnitId)) {
            Logger.e( "AdMob  UnitId  is null" );
            callback.onError(0, "showBannerFailed", getAdvertCode());
            return;
        }
        showTag = true;
        // Nothing is queued when the ad is not ready: the caller gets an error at once, while
        // showTag stays true.
        if(isLoaded) {
            Logger.debug("AdMob showBanner ");
            BannerManager.addView(activity, mAdView, align);
            callback.onEvent(4, getAdvertCode());
        } else {
            Logger.debug("AdMob showBanner  error");
            callback.onError(0, "onAdFailedToLoad", getAdvertCode());
        }
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        BannerManager.getInstance().validate(activity);
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (callback != null) {
                callback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            Logger.info( "Admob onAdFailedToLoad");
            // A failed load only clears showTag, and only once showBanner has stored a callback;
            // isLoaded keeps its previous value.
            if (showTag) {
                if (callback != null) {
                    showTag = false;
                }
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when an ad leaves application.
            if (callback != null) {
                callback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdLoaded() {
            isLoaded = true;
            // Code to be executed when an ad finishes loading.
            Logger.debug( "Admob onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.

            Logger.debug( "Admob onAdOpened");

        }
    };

    @Override
    public String getAdvertCode() {
        return "AdMob";
    }
}
