/*
 * Connects the IronSource rewarded video to the VideoAdvertAdapter contract. onCreate reads the
 * app id into the static SupersonicConfig.appId, starts the SDK for rewarded video and registers
 * mRewardedVideoListener. Each later SDK call is guarded by an empty appId check, so nothing
 * reaches IronSource when the id is missing. Loading is driven by the SDK: reloadVideoAdvert only
 * stores the callback and reports a video that is already available, and later results come
 * through the listener. showVideoAdvert plays only when the SDK reports a video available, and
 * playback events go to the last stored VideoCallback.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.supersonic.SupersonicConfig;
import com.drateno.advert.sdk.supersonic.SupersonicSdkManager;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdaptersupersonic extends VideoAdvertAdapter {
    /**
     * Holds the callback from the latest showVideoAdvert; the listener reports playback events to
     * it.
     */
    VideoCallback videoCallback;
    /**
     * Holds the callback from the latest reloadVideoAdvert; availability changes keep reaching it
     * until another reload replaces it.
     */
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Supersonic";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        SupersonicSdkManager.getInstance().validate(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        Logger.debug("supersonic  onCreate");

        // On an empty value the method stops before init, so no listener is set and no
        // availability events arrive.
        SupersonicConfig.appId = AdvertConfig.getConfigValue(AdvertConfig.AdPlatform.Platform_VideoAd, "Supersonic", "ad_supersonic_app_id");
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return;
        }

        IronSource.init(activity, SupersonicConfig.appId, IronSource.AD_UNIT.REWARDED_VIDEO);
        // Registered right after init, so availability changes from the SDK's own loading reach
        // reloadCallback.
        IronSource.setRewardedVideoListener(mRewardedVideoListener);

        // Runs IronSource's integration check for this activity; nothing here reads its result.
        IntegrationHelper.validateIntegration(activity);
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onPause(Activity activity) {
        SupersonicSdkManager.getInstance();
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return;
        }
        // Activity pause and resume are forwarded to the SDK only when init could have run.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.debug("supersonic  onResume");
        SupersonicSdkManager.getInstance();
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return;
        }
        IronSource.onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        Logger.info("Supersonic, requestRewardVideo ... ");

        // Nothing is requested here: the SDK loads on its own. A video that is already available
        // is reported at once; later changes come through onRewardedVideoAvailabilityChanged.
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            // Missing configuration is reported with type 5, code 0 and an empty message, the same
            // shape as the other adapters.
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
            return;
        }
        // When no video is available yet, nothing is reported now; the outcome comes later as a
        // true or false availability change.
        if (IronSource.isRewardedVideoAvailable()) {
            reloadCallback.onReloadSuccess(getAdvertCode());
        }
    }

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback callback) {
        this.videoCallback = callback;
        Logger.info("Supersonic, showVideoAdvert ... ");

        // For example, with an empty appId videoAdvertIsLoaded returns false and onError 2 is sent
        // without calling the SDK.
        if (videoAdvertIsLoaded(activity)) {
            IronSource.showRewardedVideo();
        } else {
            // The callback is used without a null check, so callers must pass a non-null one.
            videoCallback.onError(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return false;
        }

        // Read fresh from the SDK on each call; the adapter keeps no ready flag of its own.
        boolean isLoaded = IronSource.isRewardedVideoAvailable();
        Logger.info("Supeirsonic isLoaded = " + isLoaded);
        return isLoaded;
    }

    /**
     * Maps SDK events to the codes sent to videoCallback: opened 4, clicked 2, closed 0, rewarded
     * 5.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            Logger.info("Supersonic.onVideoAvailabilityChanged : " + available);
            // A change to unavailable means the SDK has no video to show, reported as a failed load.
            if(reloadCallback != null){
                // Each change is reported, so one stored callback can receive several successes
                // and failures over time.
                if (available) reloadCallback.onReloadSuccess(getAdvertCode());
                else reloadCallback.onReloadFailed(6, 0, "no rewarded video available", getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            Logger.info("Supersonic onRewardedVideoAdStarted ");

        }

        @Override
        public void onRewardedVideoAdEnded() {
            Logger.info("Supersonic onRewardedVideoAdEnded ");

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Logger.info("Supersonic, onRewardedVideoAdRewarded: rewardName=" + placement.getRewardName() + ", " +
                    "rewardAmount=" + placement.getRewardAmount());

            if (videoCallback != null) {
                // Code 5 is sent on the reward event; the started and ended events are only
                // logged.
                videoCallback.onEvent(5, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            Logger.error("Supersonic.onRewardedVideoShowFail" + error.getErrorMessage());
            if (reloadCallback != null) {
                // A show failure also counts as a failed load, with type 6 and the SDK's code and
                // message.
                reloadCallback.onReloadFailed(6, error.getErrorCode(), error.getErrorMessage(), getAdvertCode());
            }
            //播放广告过程出错的时候上报错误信息
            if (videoCallback != null) {
                videoCallback.onError(4, "onRewardedVideoAdShowFailed ： " + error.getErrorMessage(), getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.info("Supersonic.onRewardedVideoAdClosed");
            if (videoCallback != null) {
                videoCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.info("Supersonic.onRewardedVideoAdOpened");
            if (videoCallback != null) {
                videoCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            if (videoCallback != null) {
                videoCallback.onEvent(2, getAdvertCode());
            }
        }
    };
}
