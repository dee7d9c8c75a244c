/*
 * Adapts the AppLovin MAX SDK to the shared interstitial adapter interface. onCreate initialises
 * AdManager and builds one MaxInterstitialAd from the configured unit id, with a listener. The
 * listener turns SDK events into calls on the ReloadCallback and VideoCallback that the last
 * reload and show stored. The adapter loads again by itself after a close, a display failure or a
 * load failure. If onCreate finds no unit id, no ad object exists, so reload reports failure code
 * 5 and show reports result 2.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.applovin.AdManager;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.util.log.Logger;

public class AdvertAdapterapplovinmax extends InterstitialAdapter {

    ReloadCallback callback;
    VideoCallback  intersititalCallback;

    /**
     * Stays null when onCreate found no unit id; every method checks for null before using it.
     */
    MaxInterstitialAd interstitialAd;
    // Failed loads in a row; each retry after a failure waits twice as long as the one before.
    int retryAttempt;

    @Override
    public String getAdvertCode() {
        return "ApplovinMax";
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Loaded means the ad object exists and the SDK reports it ready to show right now.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        AdManager.getInstance().init(activity);
        String appId = AdvertConfig.get(AdvertConfig.AdPlatform.Platform_InterstitialAd, "ApplovinMax", "ad_applovin_interstitial_id");
        // With no configured id the ad is never built, which later sends reload and show down
        // their failure branches.
        if (TextUtils.isEmpty(appId)) return;
        interstitialAd = new MaxInterstitialAd(appId,activity);
        interstitialAd.setListener(adListener);

    }
    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback listener) {
        // Stored even when the load cannot start, so listener events from automatic reloads also
        // report to the latest callback.
        callback  = listener;
        if(interstitialAd != null){
            interstitialAd.loadAd();
        }else{
            listener.onFailed(5,0,"ID NULL",getAdvertCode());
        }
    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback listener) {
        intersititalCallback = listener;
        // Showing is only attempted when the SDK reports the ad ready; otherwise the caller gets
        // result 2 at once and no show event follows.
        if(interstitialAd != null && interstitialAd.isReady()){
            interstitialAd.showAd();
        }else{
            listener.onResult(2,"未成功预加载",getAdvertCode());
        }
    }


    @Override
    public void validateAdsAdapter(Activity activity) {
        AdManager.getInstance().validate(activity);
    }

    private MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.debug("Applovin Interstitial onAdDisplayed :  "+ad.getAdUnitId());
            // Resetting here makes the next failure start the backoff again at 2 seconds.
            retryAttempt = 0;
            if(callback != null) callback.onLoaded(getAdvertCode());
        }

        @Override
        public void onAdLoadFailed(String s, int i) {
            Logger.debug("Applovin Interstitial onAdDisplayed :  "+s+"   "+i+"");
            if(callback != null) callback.onFailed(6,i,"error: "+s,getAdvertCode());
            // A failed load requests another one after 2, 4, ... up to 64 seconds, so an offline
            // device or no fill does not load and fail in a tight loop.
            retryAttempt++;
            // For example, the third failure in a row gives 1000 << 3 = 8000 ms; from the sixth
            // failure on, the shift stays at 6, so the wait holds at 64000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(interstitialAd != null)interstitialAd.loadAd();
            }, 1000L << Math.min(6, retryAttempt));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.debug("Applovin Interstitial onAdDisplayed :  "+ad.getAdUnitId());
            if(intersititalCallback != null)  intersititalCallback.onResult(4,getAdvertCode());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.debug("Applovin Interstitial onAdHidden :  "+ad.getAdUnitId());
            if(intersititalCallback != null) intersititalCallback.onResult(0,getAdvertCode());
            // Closing the ad starts loading the next one at once, so the adapter is ready again
            // without waiting for a reload call.
            if(interstitialAd != null )interstitialAd.loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, int i) {
            Logger.debug("Applovin Interstitial onAdDisplayFailed :  "+ad.getAdUnitId());
            // Display failures are reported through the reload callback and, as error 4, through
            // the show callback.
            if(callback != null) callback.onFailed(6,i,"error: "+ad.getAdUnitId(),getAdvertCode());
            if(intersititalCallback != null) intersititalCallback.onResult(4,"error: "+i,getAdvertCode());
            // The reload after a display failure uses the same ad object, so readiness comes back
            // through onAdLoaded.
            if(interstitialAd != null){
                interstitialAd.loadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Logger.debug("Applovin Interstitial onAdClicked :  "+ maxAd.getAdUnitId());
            if(intersititalCallback != null)  intersititalCallback.onResult(2,getAdvertCode());
        }

    };

}
