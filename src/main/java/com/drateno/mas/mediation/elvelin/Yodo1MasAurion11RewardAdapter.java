/*
 * Adapts an SDK rewarded ad object to the mediation reward adapter base class. loadRewardAdvert
 * creates the ad on the main thread, attaches one shared listener and starts loading.
 * showRewardAdvertFromActivity shows the ad once the loaded check passes. The listener turns SDK
 * events into base class callbacks. On load, show and revenue events it copies source and revenue
 * details onto the adapter through Yodo1MasAurion11Util. On load failure, show failure and close
 * it releases the ad and resets revenue fields, so the next load starts from a null ad.
 */
package com.drateno.mas.mediation.elvelin;

import android.app.Activity;
import android.text.TextUtils;

import com.elvelin.sirius.api.AdInfo;
import com.elvelin.sirius.api.LoadError;
import com.elvelin.sirius.api.RewardedAd;
import com.elvelin.sirius.api.RewardedAdListener;
import com.elvelin.sirius.api.ShowError;
import com.elvelin.sirius.sdk.A11;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

public class Yodo1MasAurion11RewardAdapter extends Yodo1MasRewardAdapterBase {

    /**
     * Current SDK ad. It is null before the first load, after destroy, and after a close, load
     * failure or show failure callback.
     */
    private RewardedAd rewardedAd;

    public Yodo1MasAurion11RewardAdapter(Yodo1MasAdapterBase.AdId adId) {
        super(adId);
    }

    @Override
    public boolean isRewardAdLoaded() {
        // A released ad makes this false whatever the base class reports, so showing after a close
        // needs a new load.
        return rewardedAd != null && super.isRewardAdLoaded();
    }

    @Override
    public void loadRewardAdvert(Activity activity) {
        super.loadRewardAdvert(activity);

        String adUnitId = getAdUnitId();
        // With no unit id the call returns before any status change or SDK request.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // A load already in flight is not restarted, and this guard also keeps the destroy below
        // from detaching the listener of a pending ad.
        if (rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADING) {
            return;
        }

        // Detaches the shared listener from any previous ad and drops it before a new one is
        // created, so the old ad no longer holds this adapter's listener.
        destroy();

        Yodo1MasLog.d(TAG, "method: loadRewardAdvert, loading reward ad...");
        // Status is set before the main-thread dispatch, so a second call arriving before the
        // runnable runs is already stopped by the LOADING check.
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADING;
        adLoadStartTimeStamp = System.currentTimeMillis();
        // When called off the main thread the work is posted, so rewardedAd can still be null
        // right after this method returns.
        Yodo1MasAurion11Util.runOnMainThread(() -> {
            rewardedAd = A11.INSTANCE.getRewardedAd(adUnitId);
            // The listener is attached before load so the load result callback has somewhere to
            // go.
            rewardedAd.setListener(adListener);
            rewardedAd.load(activity);
        });
    }

    @Override
    public void showRewardAdvertFromActivity(Activity activity) {
        super.showRewardAdvertFromActivity(activity);

        // Returns without any error callback when nothing is loaded.
        if (!isRewardAdLoaded() || rewardedAd == null) {
            return;
        }

        Yodo1MasLog.d(TAG, "method: showRewardAdvert, show reward ad...");
        Yodo1MasAurion11Util.runOnMainThread(() -> rewardedAd.show(activity));
    }

    @Override
    public void destroy() {
        // Base class teardown runs first, then the listener is detached and the SDK ad dropped.
        super.destroy();
        releaseRewardedAd();
    }

    /**
     * Clearing the listener first means the released ad keeps no reference to this adapter, and a
     * second call with a null field does nothing.
     */
    private void releaseRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    /**
     * One listener instance is reused for every ad this adapter creates, and its methods read the
     * adapter's current unit id rather than anything from the ad that fired.
     */
    private final RewardedAdListener adListener = new RewardedAdListener() {
        @Override
        public void onRewardedAdRevenue(AdInfo adInfo) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onRewardedAdRevenue, rewarded: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(adInfo));
            // Each revenue event overwrites ecpm, source and precision with the latest impression
            // values.
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11RewardAdapter.this, Yodo1MasAurion11Util.toAdInfo(adUnitId, adInfo));
        }

        @Override
        public void onRewardedAdShowFailed(AdInfo adInfo, ShowError showError) {
            String error = Yodo1MasAurion11Util.mapShowError(showError);
            Yodo1MasLog.d(TAG, "method: onRewardedAdFailedToShow, error: " + error);
            // Releasing here means a later load creates a fresh ad, and the reset stops ecpm and
            // precision from describing the failed ad.
            releaseRewardedAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11RewardAdapter.this);
            Yodo1MasError yodo1MasError = new Yodo1MasError(-600201, error);
            // Show failures use code -600201 and pass a null request result, unlike load failures,
            // which use -600202 and a tracking result.
            callbackError(yodo1MasError, 0, error, null);
        }

        @Override
        public void onRewardedAdLoadFailed(LoadError loadError) {
            String adUnitId = getAdUnitId();
            String error = Yodo1MasAurion11Util.mapLoadError(loadError);
            Yodo1MasLog.d(TAG, "method: onRewardedAdFailedToLoad, rewarded: " + adUnitId + ", error: " + error);
            releaseRewardedAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11RewardAdapter.this);
            Yodo1MasError yodo1MasError = new Yodo1MasError(-600202, error);
            // Records a failed request with the mapped error string; the result is stored on the
            // adapter and also handed to callbackError.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(
                    Yodo1Mas.AdType.Reward,
                    advertCode,
                    adSource,
                    getAdUnitId(),
                    false,
                    getAdLoadDuration(),
                    null,
                    error
            );
            callbackError(yodo1MasError, 0, error, adRequestResult);
        }

        @Override
        public void onRewardedAdLoaded(AdInfo adInfo) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onRewardedAdLoaded, rewarded: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(adInfo));
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11RewardAdapter.this, Yodo1MasAurion11Util.toAdInfo(adUnitId, adInfo));
            // applyAdInfo ran just above, so the adSource passed here is the network name from
            // this load.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(
                    Yodo1Mas.AdType.Reward,
                    advertCode,
                    adSource,
                    getAdUnitId(),
                    true,
                    getAdLoadDuration(),
                    null,
                    null
            );
            callbackLoad(adRequestResult);
        }

        @Override
        public void onRewardedAdShown(AdInfo adInfo) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onRewardedAdShown, rewarded: " + adUnitId + ", " + Yodo1MasAurion11Util.formatAdImpressionValue(adInfo));
            Yodo1MasAurion11Util.applyAdInfo(Yodo1MasAurion11RewardAdapter.this, Yodo1MasAurion11Util.toAdInfo(adUnitId, adInfo));
            callbackOpen();
        }

        @Override
        public void onRewardedAdClosed(AdInfo adInfo) {
            String adUnitId = getAdUnitId();
            Yodo1MasLog.d(TAG, "method: onRewardedAdClosed, rewarded: " + adUnitId);
            // Closing ends this ad's lifetime, so isRewardAdLoaded returns false until another
            // load succeeds.
            releaseRewardedAd();
            Yodo1MasAurion11Util.resetAdInfo(Yodo1MasAurion11RewardAdapter.this);
            callbackClose();
        }

        @Override
        public void onRewardedAdClicked(AdInfo adInfo) {
            Yodo1MasLog.d(TAG, "method: onRewardedAdClicked, rewarded: " + getAdUnitId());
            callbackClick();
        }

        @Override
        public void onRewardedAdRewardEarned(AdInfo adInfo) {
            Yodo1MasLog.d(TAG, "method: onRewardedAdEarned, rewarded: " + getAdUnitId());
            // The reward is forwarded as its own event, separate from close.
            callbackEarned();
        }
    };
}
