/*
 * Adapts the Unity monetization SDK to the VideoAdvertAdapter contract for rewarded video.
 * onCreate reads the placement id from AdvertConfig and starts the SDK through SdkInitManager, and
 * reload, show and the loaded check each test that this id is non-empty before using it.
 * reloadVideoAdvert stores the caller's ReloadCallback and registers unityAdsListener, whose
 * callbacks report the load outcome to that stored callback. videoAdvertIsLoaded and
 * showVideoAdvert ask UnityMonetization.isReady for the same id, and show forwards playback events
 * to the given VideoCallback through an inline IShowAdListener.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.unity.SdkInitManager;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdapterunityads extends VideoAdvertAdapter {

    /**
     * Stays null until onCreate runs, so reload, show and the loaded check called earlier all take
     * their empty-id branches.
     */
    String rewardedPlacementId;
    /**
     * Kept as a field so unityAdsListener, which outlives any single reload call, reports to the
     * latest caller; each reload replaces it.
     */
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Unityads";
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

    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        rewardedPlacementId = AdvertConfig.getConfigValue(AdvertConfig.AdPlatform.Platform_VideoAd, "Unityads", "ad_unityads_rewarded_id");
        SdkInitManager.getInstance().init(activity);
        Logger.error("Unityads  rewardedPlacementId ： " + rewardedPlacementId);
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Returns false for a null or empty id without calling the SDK, because && short-circuits.
        return !TextUtils.isEmpty(rewardedPlacementId) && UnityMonetization.isReady(rewardedPlacementId);
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
        // An empty id fails at once with code 5 and leaves the listener unregistered.
        if (TextUtils.isEmpty(rewardedPlacementId)) {
            Logger.error("Unityads  rewardedPlacementId  is null");
            reloadCallback.onReloadFailed(5, 0, " 错误信息：ID NULL", getAdvertCode());
            return;
        }
        // No load is requested here; success arrives only when the SDK calls
        // onPlacementContentReady on this listener, and failure through onUnityServicesError.
        UnityMonetization.setListener(unityAdsListener);
    }

    @Override
    public void showVideoAdvert(final Activity activity, final VideoCallback videoCallback) {
        Logger.debug("Advert , Unityads  showVideoAdvert");
        //检查广告是否就绪
        if (!TextUtils.isEmpty(rewardedPlacementId) && UnityMonetization.isReady(rewardedPlacementId)) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(rewardedPlacementId);
            // 测试Placement内容类型
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ShowAdPlacementContent showAdPlacement = (ShowAdPlacementContent) placementContent;
                showAdPlacement.show(activity, new IShowAdListener() {
                    @Override
                    public void onAdFinished(final String placementId, UnityAds.FinishState finishState) {
                        Logger.debug("Advert , Unityads  Video onAdFinished! " + placementId + "  FinishState : " + finishState);
                        // Event 5 is sent only when this adapter's placement finishes with
                        // COMPLETED, and event 0 follows on every finish, so a skipped view yields
                        // just 0 and a completed one yields 5 then 0.
                        if (placementId.equals(rewardedPlacementId)) {
                            if (finishState == UnityAds.FinishState.COMPLETED) {
                                //User watched the ad to completion
                                videoCallback.onEvent(5, getAdvertCode());
                            }
                        }
                        videoCallback.onEvent(0, getAdvertCode());

                    }

                    @Override
                    public void onAdStarted(final String placementId) {
                        Logger.debug("Advert , Unityads  Video onAdStarted! " + placementId);
                        videoCallback.onEvent(4, getAdvertCode());
                    }
                });
            }
        } else {
            // Reached both for an empty id and for an id whose content is not yet ready.
            videoCallback.onError(2, "未成功预加载", getAdvertCode());
        }
    }

    /**
     * Its callbacks read the reloadCallback field when they fire, so they report to whichever
     * caller reloaded last and do nothing if no reload has happened.
     */
    private IUnityMonetizationListener unityAdsListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Logger.debug("Advert , Unityads  Video onPlacementContentReady: " + placementId);
            // Success is reported for whatever placement id the SDK passes, not only
            // rewardedPlacementId.
            if (reloadCallback != null) {
                reloadCallback.onReloadSuccess(getAdvertCode());
            }

        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
            Logger.debug("Advert , Unityads  Video onPlacementContentStateChange: " + placementId);

        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
            Logger.debug("Advert , Unityads  Video onUnityServicesError: " + error.name() + " 错误信息：" + message);

            if (reloadCallback != null) {
                // Failure code 6 carries the error's enum name and the SDK message, with 0 as the
                // second argument.
                reloadCallback.onReloadFailed(6, 0, "异常码： " + error.name() + " 错误信息：" + message, getAdvertCode());
            }
        }
    };


}
