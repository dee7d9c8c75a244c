/*
 * Adapts the Unity monetization SDK to the interstitial adapter contract. onCreate reads the
 * placement id from the config and starts SDK setup through the shared init manager.
 * reloadInterstitialAdvert stores the caller's callback and registers a listener that later
 * reports readiness or errors to it. showIntersititalAdvert checks readiness, fetches the
 * placement content and plays it, forwarding start and finish as events. onCreate must run before
 * reload or show because it sets the placement id, and each reload replaces the callback the
 * listener reports to.
 */
package com.drateno.advert.interstitial.channel;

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
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdapterunityads extends InterstitialAdapter {
    private String interstitialPlacementId;
    /**
     * Holds the last callback passed to reloadInterstitialAdvert. The SDK listener reports to
     * whichever callback is stored when it fires, and does nothing while it is null.
     */
    ReloadCallback reloadCallback;

    private IUnityMonetizationListener unityAdsListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Logger.debug("Advert , Unityads " + " Video " + "onPlacementContentReady: " + placementId);

            // Success is reported for whichever placement became ready, without comparing
            // placementId with the interstitial one.
            if (reloadCallback != null) {
                reloadCallback.onReloadSuccess(getAdvertCode());
            }

        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
            Logger.debug("Advert , Unityads " + " Video " + "onPlacementContentStateChange: " + placementId);

        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
            Logger.debug("Advert , Unityads " + " Video " + "onUnityServicesError: " + error.name() + " 错误信息：" + message);

            if (reloadCallback != null) {
                // SDK errors become failure code 6 with the error name and message in the text,
                // unlike the code 5 used when no placement id is configured.
                reloadCallback.onReloadFailed(6, 0, "异常码： " + error.name() + " 错误信息：" + message, getAdvertCode());
            }
        }
    };


    @Override
    public void validateAdsAdapter(Activity activity) {
    }

    /**
     * 需要在Activity onCreate生命周期调用
     */
    @Override
    public void onCreate(Activity activity) {
        interstitialPlacementId = AdvertConfig.getConfigValue(AdvertConfig.AdPlatform.Platform_InterstitialAd, "Unityads", "ad_unityads_interstitial_id");
        String unityGameID = AdvertConfig.getConfigValue(AdvertConfig.AdPlatform.Platform_InterstitialAd, "Unityads", "ad_unityads_app_id");
        // Only SDK setup starts here. This adapter's listener is attached only in
        // reloadInterstitialAdvert, so readiness before the first reload reaches no reload
        // callback.
        SdkInitManager.getInstance().init(activity);
        Logger.error("Unityads " + " interstitialPlacementId ： " + interstitialPlacementId);
        Logger.error("Unityads " + " unityGameID ： " + unityGameID);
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
    public String getAdvertCode() {
        return "Unityads";
    }

    ////////////////////////////////  互动广告 相关方法 //////////////////////////////////////////////////////////

    /**
     * SDK 进行加载互动广告的方法
     */
    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        reloadCallback = callback;
        // TextUtils.isEmpty treats null and empty alike. Either fails at once with code 5 and an
        // empty message, before any listener is set.
        if (TextUtils.isEmpty(interstitialPlacementId)) {
            Logger.error("Advert , Unityads " + " , placementInterstitial is null");
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
            return;
        }

        // Nothing is loaded explicitly here. The outcome of this reload arrives later through the
        // listener's onPlacementContentReady or onUnityServicesError.
        UnityMonetization.setListener(unityAdsListener);

    }

    /**
     * 判断互动广告 SDK 是否预加载完成
     */
    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return !TextUtils.isEmpty(interstitialPlacementId) && UnityMonetization.isReady(interstitialPlacementId);
    }

    /**
     * sdk 进行展示广告的方法
     */
    @Override
    public void showIntersititalAdvert(Activity activity, final VideoCallback callback) {

        Logger.debug("Advert , Unityads " + " showIntersititalAdvert");
        if (TextUtils.isEmpty(interstitialPlacementId) || !UnityMonetization.isReady(interstitialPlacementId)) {
            callback.onAdError(2, "未成功预加载", getAdvertCode());
            return;
        }

        final PlacementContent placementContent = UnityMonetization.getPlacementContent(interstitialPlacementId);

        // Only content whose type equals SHOW_AD, ignoring case, is cast and shown. Any other type
        // ends the method with no callback at all.
        if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
            ((ShowAdPlacementContent) placementContent).show(activity, new IShowAdListener() {
                @Override
                public void onAdFinished(String placementId, UnityAds.FinishState state) {
                    Logger.debug("Advert , Unityads " + " interstitial " + "onAdFinished! " + placementId + "  FinishState : " + state);
                    // Finish is reported as event 0 whatever FinishState the SDK gives, so the
                    // caller sees a skipped ad and a completed one alike.
                    callback.onEvent(0, getAdvertCode());
                }

                @Override
                public void onAdStarted(String placementId) {
                    Logger.debug("Advert , Unityads " + " interstitial " + "onAdStarted! " + placementId);
                    callback.onEvent(4, getAdvertCode());
                }
            });

        }

    }
}
