/*
 * Wires an in-app YodoAdView into the interstitial adapter contract. Each reload builds a fresh
 * view and attaches the shared listener, which turns view events into reload results and show
 * events for whichever callbacks were stored last. The lifecycle hooks set nothing up, and
 * readiness is always reported as true, so a show depends only on a reload having created the
 * view.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.interstitial.YodoAdView;
import com.drateno.core.log.Logger;

public class AdvertAdapteryodo1 extends InterstitialAdapter {
    VideoCallback adCallback;
    ReloadCallback reloadCallback;
    private YodoAdView adView;

    /**
     * 需要在Activity onCreate生命周期调用
     */
    @Override
    public void onCreate(Activity activity) {

    }

    /**
     * 需要在Activity onResume生命周期调用
     */
    @Override
    public void onResume(Activity activity) {
    }

    /**
     * 需要在Activity onPause生命周期调用
     */
    @Override
    public void onPause(Activity activity) {
    }

    /**
     * 需要在Activity onDestroy生命周期调用
     */
    @Override
    public void onDestroy(Activity activity) {
    }


    /**
     * 需要在Application onCreate生命周期调用
     */
    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
    }

    @Override
    public String getAdvertCode() {
        return "Drateno";
    }

    ////////////////////////////////  互动广告 相关方法 //////////////////////////////////////////////////////////

    /**
     * SDK 进行加载互动广告的方法
     */
    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        reloadCallback = callback;

        Logger.debug("Advert , Drateno " +  " reloadInterstitialAdvert");
        // Every reload creates a new view that replaces any earlier one. Load success or failure
        // arrives later through adsCallBack, not from this method.
        adView = new YodoAdView(activity);
        adView.setAdListener(adsCallBack);
    }

    /**
     * 判断互动广告 SDK 是否预加载完成
     */
    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Returns true even before any reload, so it does not show whether adView exists.
        // showIntersititalAdvert handles that case by reporting error 2.
        return true;
    }


    /**
     * sdk 进行展示广告的方法
     */
    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        adCallback = callback;
        Logger.debug("Advert , Drateno " + " showIntersititalAdvert");
        if (adView != null) {
            adView.show(activity);
        } else {
            callback.onAdError(2, "未成功预加载", getAdvertCode());
        }

    }


    /**
     * Field initializers run during construction, so this listener already exists before any
     * reload attaches it, even though it is declared after the methods.
     */
    private YodoAdView.YodoAdListener adsCallBack = new YodoAdView.YodoAdListener() {

        @Override
        public void setOnAdLoadSuccessListener() {

            if (reloadCallback != null) {
                reloadCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void setOnAdShowSuccessListener() {
            if (adCallback != null) {
                adCallback.onEvent(4, getAdvertCode());

            }
        }

        @Override
        public void setOnAdLoadFailedListener() {
            if (reloadCallback != null) {
                // Concatenating the null literal yields the text "error: null". The failure code
                // is 6, as in the SDK-backed adapters.
                reloadCallback.onReloadFailed(6, 0, "error: " + null, getAdvertCode());
            }
        }

        @Override
        public void setOnAdCloseListener() {
            if (adCallback != null) {
                // Close maps to event 0 and click to event 2, the same codes the Vungle adapter
                // sends for end and call-to-action.
                adCallback.onEvent(0, getAdvertCode());

            }

        }

        @Override
        public void setOnAdClickListener() {
            if (adCallback != null) {
                adCallback.onEvent(2, getAdvertCode());
            }

        }

    };

}
