/*
 * Wraps the Mintegral rewarded-video handler as a mediation reward adapter. loadRewardAdvert
 * builds a fresh handler for each load, marks the status LOADING and registers one shared
 * listener. That listener turns the handler's load, show, close and failure events into the
 * base-class callbacks, and builds a request-result record for each load outcome.
 * showRewardAdvertFromActivity shows the ad only when the handler reports it is ready, and destroy
 * drops the handler reference.
 */
package com.drateno.mas.mediation.mintegral;

import android.app.Activity;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

public class Yodo1MasMintegralRewardAdapter extends Yodo1MasRewardAdapterBase {

    private MBRewardVideoHandler rewardAd;

    public Yodo1MasMintegralRewardAdapter(Yodo1MasAdapterBase.AdId unitId) {
        super(unitId);
    }

    @Override
    public boolean isRewardAdLoaded() {
        // rewardAd is null before the first load and after destroy(); otherwise readiness comes
        // from the handler's isReady().
        if (this.rewardAd != null) {
            return this.rewardAd.isReady();
        }
        return false;
    }

    @Override
    public void loadRewardAdvert(Activity activity) {
        super.loadRewardAdvert(activity);

        String unitId = getAdUnitId();
        // An empty unit id returns before any handler is created, so this method raises no load
        // callback in that case.
        if (TextUtils.isEmpty(unitId) ) {
            return;
        }

        // A second call while a load is in progress keeps the in-flight handler instead of
        // replacing it.
        if (rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADING) {
            return;
        }

        Yodo1MasLog.d(TAG, "method: loadRewardAdvert, loading reward ad...");
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADING;
        adLoadStartTimeStamp = System.currentTimeMillis();
        // A new handler replaces any previous one on every load, so the request id and creative id
        // read in the callbacks come from the latest request.
        rewardAd = new MBRewardVideoHandler(activity, null, unitId);
        rewardAd.setRewardPlus(true);
        rewardAd.setRewardVideoListener(rewardAdLister);
        rewardAd.load();
    }

    @Override
    public void showRewardAdvertFromActivity(Activity activity) {
        super.showRewardAdvertFromActivity(activity);

        // Showing does nothing when no ad is ready, and no error callback is raised for that here.
        if (isRewardAdLoaded()) {
            Yodo1MasLog.d(TAG, "method: showRewardAdvert, show reward ad...");
            rewardAd.show();
        }
    }

    /**
     * Every callback reads rewardAd.getRequestId() for logging only while rewardAd is set, so
     * events arriving after destroy() has cleared rewardAd log a null request id.
     */
    private final RewardVideoListener rewardAdLister = new RewardVideoListener() {

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            Yodo1MasLog.d(TAG, "method: onVideoLoadSuccess, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null));
            // The success record carries no error code or message; it is stored in adRequestResult
            // and then passed to callbackLoad.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Reward,
                    advertCode, mBridgeIds.getUnitId(), true, getAdLoadDuration(), null, null);
            // The handler may already have been cleared by destroy(); in that case the creative id
            // and impression id are left as they were.
            if (rewardAd!= null) {
                applyNetworkCreativeId(rewardAd.getCreativeIdWithUnitId());
                adImpressionId = rewardAd.getRequestId();
            }
            callbackLoad(adRequestResult);
        }

        // This event is only logged; onVideoLoadSuccess is the event that completes the load.
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            Yodo1MasLog.d(TAG, "method: onLoadSuccess, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null));
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String message) {
            String log = "method: onVideoLoadFail, unitId: " + mBridgeIds.getUnitId() + ", message: "+ message  + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);

            // Load failures use code -600202 and show failures use -600201; the error message
            // embeds the logged text.
            Yodo1MasError yodo1MasError = new Yodo1MasError(-600202,  TAG + ":{" + log + "}");

            // The failure record carries an error code of "0" and the network's own message.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Reward,
                    advertCode, mBridgeIds.getUnitId(), false, getAdLoadDuration(), "0", message);

            callbackError(yodo1MasError, 0, message, adRequestResult);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            String log = "method: onAdShow, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);

            callbackOpen();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // The reward is granted only for a complete view. callbackEarned runs before
            // callbackClose, so the earned event comes before the close event.
            if (rewardInfo.isCompleteView()) {
                Yodo1MasLog.d(TAG, "will callback Earned");
                callbackEarned();
            }

            String log = "method: onAdClose, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);

            callbackClose();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            String log = "method: onShowFail, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);

            Yodo1MasError yodo1MasError = new Yodo1MasError(-600201,  TAG + ":{" + log + "}");
            // Unlike load failures, show failures pass no request record and an empty message.
            callbackError(yodo1MasError, 0, "", null);
        }

        // Click, video-complete and end-card events are only logged and raise no callback.
        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            String log = "method: onVideoAdClicked, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            String log = "method: onVideoComplete, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            String log = "method: onEndcardShow, unitId: " + mBridgeIds.getUnitId() + " requestId: " + (rewardAd != null ? rewardAd.getRequestId() : null);
            Yodo1MasLog.d(TAG, log);
        }
    };

    @Override
    public void destroy() {
        super.destroy();
        // Once the reference is cleared, isRewardAdLoaded() reports false and showing does nothing
        // until the next load.
        if (rewardAd!=null) {
            rewardAd = null;
        }
    }
}
