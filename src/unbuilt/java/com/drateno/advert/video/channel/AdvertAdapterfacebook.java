/*
 * Connects the Facebook Audience Network rewarded video to the VideoAdvertAdapter contract.
 * onCreate reads the placement id into the static FacebookConfig.videoId, and both
 * reloadVideoAdvert and showVideoAdvert check it before doing anything else. reloadVideoAdvert
 * swaps in a fresh RewardedVideoAd and starts loading it. The shared adListener sends the load
 * result to the last stored ReloadCallback and playback events to the last stored VideoCallback.
 * showVideoAdvert posts to the UI thread and plays only when the SDK reports a loaded ad, so
 * onCreate and a successful reload must come first.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.facebook.FacebookConfig;
import com.drateno.advert.sdk.facebook.FacebookSdkManager;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdapterfacebook extends VideoAdvertAdapter {
    /**
     * The current ad, replaced on each reload and released by onDestroy; it stays null until a
     * reload runs with a non-empty id.
     */
    RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set true by onAdLoaded and false by errors, completion and show; videoAdvertIsLoaded only
     * logs it and takes its answer from the SDK.
     */
    boolean isLoaded = false;
    /**
     * Both callbacks hold whatever the latest show or reload call passed in, so a later call
     * redirects events from an ad already in flight.
     */
    VideoCallback videoCallback;
    ReloadCallback reloadCallback;
    @Override
    public String getAdvertCode() {
        return "FaceBook";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        FacebookSdkManager.getInstance().validate(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        // An empty value here makes every later reload and show end at once with an error
        // callback.
        FacebookConfig.videoId = AdvertConfig.getConfigValue(AdvertConfig.AdPlatform.Platform_VideoAd, "FaceBook", "ad_facebook_video_key");
        if (TextUtils.isEmpty(FacebookConfig.videoId)) {
            Logger.error("AdConfigFaceBook.VIDEO_ID is null");
            return;
        }
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Nulling after destroy makes videoAdvertIsLoaded return false until the next reload.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void reloadVideoAdvert(final Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        Logger.info("FaceBook, reloadVideoAdvert ...");
        if (TextUtils.isEmpty(FacebookConfig.videoId)) {
            Logger.error("Facebook  videoId  is null");
            // Reported at once with code 0 and an empty message, before any SDK object is made.
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
            return;
        }
        // Only one ad object is held at a time: the old one is destroyed before a new one is
        // built.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        rewardedVideoAd = new RewardedVideoAd(activity, FacebookConfig.videoId);
        // The listener is attached before loadAd so that the load result reaches reloadCallback.
        rewardedVideoAd.setAdListener(adListener);
        rewardedVideoAd.loadAd();
    }

    @Override
    public void showVideoAdvert(final Activity activity, VideoCallback callback) {
        this.videoCallback = callback;
        Logger.info("FaceBook, showRewardVideo ...");
        if (TextUtils.isEmpty(FacebookConfig.videoId)) {
            Logger.error("Facebook  videoId  is null");
            videoCallback.onError(2, "Facebook  videoId  is null", getAdvertCode());
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted task runs, not when showVideoAdvert was called.
                if (videoAdvertIsLoaded(activity)) {
                    rewardedVideoAd.show();
                } else {
                    if (videoCallback != null) {
                        videoCallback.onError(2, "未成功预加载", getAdvertCode());
                    }
                }
            }
        });
        // This usually runs before the posted task, but the check there reads the SDK, not this
        // flag.
        isLoaded = false;
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        Logger.info("FaceBook, videoAdvertIsLoaded = " + isLoaded);
        // For example, after onDestroy this is false even if isLoaded is still true.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    /**
     * Maps SDK events to the codes sent to videoCallback: click 2, impression 4, close 0,
     * completion 5.
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onAdClicked(Ad ad) {
            if (videoCallback != null) {
                videoCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            isLoaded = true;
            if (reloadCallback != null) {
                reloadCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.error("FaceBook Error = " + adError.getErrorMessage());

            isLoaded = false;
            if (reloadCallback != null) {
                // Type 6 carries the SDK's own code and message, unlike the 5 with code 0 used for
                // a missing id.
                reloadCallback.onReloadFailed(6, adError.getErrorCode(), adError.getErrorMessage(), getAdvertCode());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (videoCallback != null) {
                videoCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.info("FaceBook onRewardedVideoClosed ");
            if (videoCallback != null) {
                videoCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (videoCallback != null) {
                videoCallback.onEvent(5, getAdvertCode());
            }
            isLoaded = false;
        }
    };
}
