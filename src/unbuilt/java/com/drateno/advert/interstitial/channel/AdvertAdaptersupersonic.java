/*
 * Adapts the ironSource SDK to the shared interstitial adapter interface. The SDK is a static
 * singleton, so this adapter keeps no ad object; readiness, loading and showing all go through
 * static IronSource calls. onCreate reads the app id into SupersonicConfig, starts the SDK for
 * interstitials and registers the listener. Reload and show both first check that same id field
 * and fail at once when it is empty. Listener events then reach whichever ReloadCallback and
 * VideoCallback were stored last.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.supersonic.SupersonicConfig;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.util.log.Logger;

public class AdvertAdaptersupersonic extends InterstitialAdapter {

    VideoCallback intersititalCallback;
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Supersonic";
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Readiness is asked of the SDK itself, so it holds across every adapter instance in the
        // process.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void onCreate(Activity activity) {
        SupersonicConfig.appId = AdvertConfig.get(AdvertConfig.AdPlatform.Platform_InterstitialAd, "Supersonic", "ad_supersonic_app_id");
        // With no id, neither init nor setInterstitialListener runs, so no listener events reach
        // this adapter.
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return;
        }
        IronSource.init(activity, SupersonicConfig.appId, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setInterstitialListener(listener);
    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback listener) {
        reloadCallback = listener;
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            reloadCallback.onFailed(5, 0, "", getAdvertCode());
            return;
        }
        // The result comes back later through onInterstitialAdReady or onInterstitialAdLoadFailed,
        // not as a return value.
        IronSource.loadInterstitial();
    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback listener) {
        intersititalCallback = listener;
        Logger.info("Supersonic show");
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            intersititalCallback.onResult(2, "未成功预加载", getAdvertCode());
            return;
        }
        // Both the readiness check and the not-ready result run on the UI thread, so the caller
        // gets result 2 asynchronously, after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    if (intersititalCallback != null)
                        intersititalCallback.onResult(2, "未成功预加载", getAdvertCode());
                }
            }
        });
    }

    /**
     * Registered in onCreate only after a successful init; until then these callbacks never fire.
     */
    InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            if (reloadCallback != null) reloadCallback.onLoaded(getAdvertCode());
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            if (reloadCallback != null)
                reloadCallback.onFailed(6, ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), getAdvertCode());
            Logger.info("Supersonic onInterstitialAdLoadFailed  = " + ironSourceError.getErrorCode() + "   msg = " + ironSourceError.getErrorMessage());
        }

        // Opening reports nothing; the display result 4 is sent from
        // onInterstitialAdShowSucceeded.
        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            if (intersititalCallback != null)
                intersititalCallback.onResult(0, getAdvertCode());

        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            if (intersititalCallback != null)
                intersititalCallback.onResult(4, getAdvertCode());
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Logger.info("Supersonic onInterstitialAdShowFailed  = " + ironSourceError.getErrorCode());
            // A show failure is sent with result 4, as a display is, but with a message, which is
            // the only thing that tells the two apart.
            if (intersititalCallback != null)
                intersititalCallback.onResult(4, "onInterstitialAdShowFailed", getAdvertCode());
        }

        @Override
        public void onInterstitialAdClicked() {
            if (intersititalCallback != null)
                intersititalCallback.onResult(2, getAdvertCode());
        }
    };

}
