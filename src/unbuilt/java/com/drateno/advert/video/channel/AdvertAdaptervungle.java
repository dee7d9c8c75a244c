/*
 * Adapts the Vungle SDK to the VideoAdvertAdapter contract for rewarded video, with VungleManager
 * handling startup and integration checks and the app and placement ids read from static fields of
 * VungleConfig. reloadVideoAdvert stores the ReloadCallback and asks Vungle to load the placement,
 * and vungleLoadAdCallback reports the result. showVideoAdvert stores the VideoCallback and plays
 * the ad, and vunglePlayAdCallback turns playback callbacks into events. The stored callbacks are
 * fields so these shared listener objects reach the most recent caller; onCreate must have started
 * the SDK before a reload, because reload fails while Vungle is not initialized.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.sdk.vungle.VungleConfig;
import com.drateno.advert.sdk.vungle.VungleManager;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdaptervungle extends VideoAdvertAdapter {

    /**
     * Set on each show and read by vunglePlayAdCallback; it stays null until the first show, so
     * play events before that are dropped.
     */
    VideoCallback videoCallback;
    /**
     * Set on each reload and read by vungleLoadAdCallback.
     */
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Vungle";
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
    public void validateAdsAdapter(Activity activity) {
        VungleManager.getInstance().validateIntegration(activity);
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        VungleManager.getInstance().init(activity);
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Reads the static placement id directly, with no empty-id check, unlike reload and show.
        return Vungle.canPlayAd(VungleConfig.videoPlacementId);
    }

    @Override
    public void reloadVideoAdvert(Activity activity, final ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
        // Checked before initialization, so an empty id yields code 5 even when the SDK is not
        // ready.
        if (TextUtils.isEmpty(VungleConfig.videoPlacementId)) {
            reloadCallback.onReloadFailed(5, 0, "APPID 为空", getAdvertCode());
            Logger.info("Vungle,  reloadVideoAdvert Video PlacementId  is null");
            return;
        }
        Logger.debug("Vungle, reloadVideoAdvert");
        // If the SDK is not yet initialized the load is skipped and reloadCallback reports a
        // failure.
        if (Vungle.isInitialized()) {
            // The result arrives later through vungleLoadAdCallback rather than as a return value.
            Vungle.loadAd(VungleConfig.videoPlacementId, vungleLoadAdCallback);
        } else {
            reloadCallback.onReloadFailed(6, 0, "Vungle" + "  sdk not initialized", getAdvertCode());
        }
    }

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback videoCallback) {
        Logger.debug("Vungle, showVideoAdvert");
        this.videoCallback = videoCallback;
        // The app id is checked first, then the placement id, then readiness; all three failures
        // use error 2 with different messages.
        if (TextUtils.isEmpty(VungleConfig.appId)) {
            Logger.info("Vungle  appid  is null");
            videoCallback.onError(2, "Vungle  appid  is null", getAdvertCode());
            return;
        }
        if (TextUtils.isEmpty(VungleConfig.videoPlacementId)) {
            Logger.info("Vungle video placementid is null");
            videoCallback.onError(2, "Vungle  video placementid  is null", getAdvertCode());
            return;
        }
        if (Vungle.canPlayAd(VungleConfig.videoPlacementId)) {
            // No AdConfig is passed, and the outcome is delivered to vunglePlayAdCallback.
            Vungle.playAd(VungleConfig.videoPlacementId, null, vunglePlayAdCallback);
        } else {
            videoCallback.onError(2, "未成功预加载", getAdvertCode());
        }

    }


    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            // Success is reported for any loaded id, not only videoPlacementId.
            if (reloadCallback != null) reloadCallback.onReloadSuccess(getAdvertCode());
        }

        @Override
        public void onError(String id, Throwable throwable) {
            // Only the throwable's cause goes into the message, so a throwable with no cause
            // appears as null in the text.
            if (reloadCallback != null)
                reloadCallback.onReloadFailed(6, 0, "异常码广告位ID： " + id + " 错误信息：" + throwable.getCause(), getAdvertCode());

            Logger.debug("Vungle,  onError : " + id + "   Throwable : " + throwable.getCause());
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {


        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Other placements are ignored. For this one the order is 2, then 5 only if
            // wasSuccessfulView, then 0, so a skipped view gives 2 and 0. Event 2 is sent whatever
            // wasCallToActionClicked is.
            if (placementReferenceId.equals(VungleConfig.videoPlacementId)) {
                if (null != videoCallback) {
                    videoCallback.onEvent(2, "Vungle");
                    if (wasSuccessfulView) {
                        Logger.debug("Vungle,  onAdEnd  关闭");
                        videoCallback.onEvent(5, "Vungle");
                    }
                    videoCallback.onEvent(0, "Vungle");
                }
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            // Event 4 is sent only for the configured placement and only after a show has set
            // videoCallback.
            if (placementReferenceId.equals(VungleConfig.videoPlacementId)) {
                if (null != videoCallback) videoCallback.onEvent(4, "Vungle");
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            // Play errors are logged and reported to the video callback as error 4.
            Logger.debug("Vungle,  onError : " + placementReferenceId + "   Throwable : " + throwable.getCause());
            if (null != videoCallback)
                videoCallback.onError(4, "Vungle play error: " + placementReferenceId + " " + throwable.getCause(), getAdvertCode());
        }
    };

}
