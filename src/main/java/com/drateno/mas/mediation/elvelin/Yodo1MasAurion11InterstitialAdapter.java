/*
 * Loads and shows Elvelin interstitials and turns SDK listener events into MAS callbacks and
 * request-tracking results. A load creates a fresh InterstitialAd on the main thread and attaches
 * the shared adListener. Load failure, show failure and close each detach and drop that instance
 * and reset the stored ad info, so the next load starts from nothing. isInterstitialAdLoaded needs
 * both the live instance and the base status, so a released ad never reports as loaded.
 */
package com.drateno.mas.mediation.elvelin;

import android.app.Activity;
import android.text.TextUtils;

import com.elvelin.sirius.api.AdInfo;
import com.elvelin.sirius.api.InterstitialAd;
import com.elvelin.sirius.api.InterstitialAdListener;
import com.elvelin.sirius.api.LoadError;
import com.elvelin.sirius.api.ShowError;
import com.elvelin.sirius.sdk.A11;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

public class Yodo1MasAurion11InterstitialAdapter extends Yodo1MasInterstitialAdapterBase {

    /**
     * Null until the main-thread runnable in loadInterstitialAdvert runs, and again after every
     * release.
     */
    private InterstitialAd interstitialAd;
    /**
     * A single listener shared by every instance this adapter creates; releaseInterstitialAd
     * detaches it from the old one.
     */
    private final InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialAdRevenue(AdInfo info) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onInterstitialAdRevenue" + ", interstitial: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(info));
            // Re-applies ad info built from the revenue event, so the revenue reported here is
            // stored on the adapter.
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11InterstitialAdapter.this, Yodo1MasAurion11Util.toAdInfo(adUnitId, info));
        }

        @Override
        public void onInterstitialAdLoaded(AdInfo info) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onInterstitialAdLoaded" + ", interstitial: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(info));
            // Ad info is stored before callbackLoad, so listeners notified of the load can already
            // read it.
            Yodo1MasAurion11AdInfo adInfo = Yodo1MasAurion11Util.toAdInfo(adUnitId, info);
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11InterstitialAdapter.this, adInfo);
            // Success tracking result with null error fields; the elapsed load time is taken at
            // callback time.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(Yodo1Mas.AdType.Interstitial,
                    advertCode,
                    adSource,
                    getAdUnitId(),
                    true,
                    getAdLoadDuration(),
                    null,
                    null);
            callbackLoad(adRequestResult);
        }

        @Override
        public void onInterstitialAdLoadFailed(LoadError e) {
            String adUnitId = getAdUnitId();
            String message = Yodo1MasAurion11Util.mapLoadError(e);
            Yodo1MasLog.d(TAG, "method: onInterstitialAdFailedToLoad" + ", interstitial: " + adUnitId + ", error: " + message);
            // The failed instance is dropped, so isInterstitialAdLoaded reports false and the next
            // load makes a new one.
            releaseInterstitialAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11InterstitialAdapter.this);
            Yodo1MasError error = new Yodo1MasError(-600202, message);
            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(Yodo1Mas.AdType.Interstitial,
                    advertCode,
                    adSource,
                    getAdUnitId(),
                    false,
                    getAdLoadDuration(),
                    null,
                    message);
            // Load failures use code -600202, and the SDK message goes into both the error and the
            // tracking result.
            callbackError(error, 0, message, adRequestResult);
        }

        @Override
        public void onInterstitialAdShown(AdInfo info) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onInterstitialAdShown" + ", interstitial: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(info));
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11InterstitialAdapter.this, Yodo1MasAurion11Util.toAdInfo(adUnitId, info));
            callbackOpen();
        }

        @Override
        public void onInterstitialAdShowFailed(AdInfo info, ShowError e) {
            String message = Yodo1MasAurion11Util.mapShowError(e);
            Yodo1MasLog.d(TAG, "method: onInterstitialAdFailedToShow" + ", error: " + message);
            // Show failures use code -600201 with no tracking result, after the instance is
            // dropped.
            releaseInterstitialAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11InterstitialAdapter.this);
            Yodo1MasError error = new Yodo1MasError(-600201, message);
            callbackError(error, 0, message, null);
        }

        @Override
        public void onInterstitialAdClicked(AdInfo info) {
            Yodo1MasLog.d(TAG, "method: onInterstitialAdClicked" + ", interstitial: " + getAdUnitId());
            callbackClick();
        }

        @Override
        public void onInterstitialAdClosed(AdInfo info) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onInterstitialAdClosed" + ", interstitial: " + adUnitId);
            // Releasing on close means a shown ad is never reported as loaded again; a new load is
            // needed.
            releaseInterstitialAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11InterstitialAdapter.this);
            callbackClose();
        }
    };

    public Yodo1MasAurion11InterstitialAdapter(Yodo1MasAdapterBase.AdId adId) {
        super(adId);
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Both must hold: the live SDK instance and the base class's own loaded state.
        return interstitialAd != null && super.isInterstitialAdLoaded();
    }

    @Override
    public void loadInterstitialAdvert(Activity activity) {
        // The base call runs before the guards, even for an empty unit id or a null activity.
        super.loadInterstitialAdvert(activity);

        String adUnitId = getAdUnitId();
        if (TextUtils.isEmpty(adUnitId) || activity == null) {
            return;
        }

        // 已在加载中：忽略重复请求
        if (interstitialStatus == Yodo1MasAdapterBase.AdvertStatus.LOADING) {
            return;
        }

        // 清理旧实例
        destroy();

        Yodo1MasLog.d(TAG, "method: loadInterstitialAdvert" + ", loading interstitial ad...");
        // Marked LOADING only after destroy(); the start time is recorded for the tracking
        // result's load duration.
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.LOADING;
        adLoadStartTimeStamp = System.currentTimeMillis();

        // 在主线程创建并加载广告
        Yodo1MasAurion11Util.runOnMainThread(() -> {
            // The instance is created and assigned inside the runnable, so until the main thread
            // runs it interstitialAd stays null.
            interstitialAd = A11.INSTANCE.getInterstitialAd(adUnitId);
            interstitialAd.setListener(adListener);
            interstitialAd.load(activity);
        });
    }

    @Override
    public void showInterstitialAdvertFromActivity(Activity activity) {
        super.showInterstitialAdvertFromActivity(activity);

        // Nothing is shown unless the ad is loaded and an activity is given.
        if (!isInterstitialAdLoaded() || activity == null || interstitialAd == null) {
            return;
        }

        Yodo1MasLog.d(TAG, "method: showInterstitialAdvert" + ", show interstitial ad...");
        // show runs on the main thread with the instance held when the runnable executes.
        Yodo1MasAurion11Util.runOnMainThread(() -> interstitialAd.show(activity));
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseInterstitialAd();
    }

    /**
     * Detaching the listener before dropping the reference stops adListener from being called by
     * this instance.
     */
    private void releaseInterstitialAd() {
        // 解绑 listener 并释放引用
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }
}
