/*
 * Adapts the Vungle SDK to the interstitial adapter contract. App and placement ids come from
 * static VungleConfig fields, and SDK setup and validation are delegated to VungleManager.
 * reloadInterstitialAdvert stores the reload callback and, when the SDK is initialized, starts a
 * load whose outcome the load callback reports. showIntersititalAdvert stores the show callback
 * and plays the ad when canPlayAd allows it. The play callback forwards start, end, click and
 * error only for the interstitial placement id, and reports to the show callback stored by the
 * latest show call.
 */
package com.drateno.advert.interstitial.channel;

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
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdaptervungle extends InterstitialAdapter {
    /**
     * Holds the latest reload callback. The load callback reports to it only when it is non-null.
     */
    ReloadCallback callback;
    VideoCallback intersititalCallback;

    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {

            if (callback != null) {
                callback.onReloadSuccess(getAdvertCode());
            }

        }

        @Override
        public void onError(String s, Throwable throwable) {

            if (callback != null) {
                // The message embeds the throwable's cause, which string concatenation renders as
                // null when there is no cause.
                callback.onReloadFailed(6, 0, "异常码广告位： " + s + " 错误信息：" + throwable.getCause(), getAdvertCode());
            }
            Logger.debug("Vungle, " + " onError : " + s + "   Throwable : " + throwable.getCause());
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

            // Events for other placement ids are ignored, so this adapter's show callback hears
            // only about the interstitial placement.
            if (placementId.equals(VungleConfig.interstitialPlacementId) && intersititalCallback != null) {
                // A click is sent as event 2 before the end event 0. For example, an ad closed
                // after its call-to-action was tapped yields onEvent(2) and then onEvent(0).
                if (wasCallToActionClicked) {
                    intersititalCallback.onEvent(2, "Vungle");
                }
                intersititalCallback.onEvent(0, "Vungle");
            }

        }

        @Override
        public void onAdStart(String placementId) {
            if (placementId.equals(VungleConfig.interstitialPlacementId) && intersititalCallback != null) {
                intersititalCallback.onEvent(4, "Vungle");
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            // Play errors are logged and reported to the show callback as an error event.
            Logger.debug("Vungle, " + " onError : " + s + "   Throwable : " + throwable.getCause());
            if (s.equals(VungleConfig.interstitialPlacementId) && intersititalCallback != null) {
                intersititalCallback.onAdError(4, "Vungle" + "  play error : " + s, getAdvertCode());
            }

        }
    };


    @Override
    public void validateAdsAdapter(Activity activity) {
        VungleManager.getInstance().validate(activity);
    }

    /**
     * 需要在Activity onCreate生命周期调用
     */
    @Override
    public void onCreate(Activity activity) {
        VungleManager.getInstance().init(activity);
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
        return "Vungle";
    }

    ////////////////////////////////  互动广告 相关方法 //////////////////////////////////////////////////////////

    /**
     * SDK 进行加载互动广告的方法
     */
    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        this.callback = callback;
        // The placement check runs before the SDK state check. A missing placement therefore
        // reports code 5 rather than the code 6 used when the SDK is not yet initialized.
        if (TextUtils.isEmpty(VungleConfig.interstitialPlacementId)) {
            callback.onReloadFailed(5, 0, "APPID 为空", getAdvertCode());
            Logger.warn("Vungle, " + " reloadInterstitialAdvert Interstitial PlacementId  is null");
            return;
        }

        Logger.debug("Vungle, " + "reloadInterstitialAdvert");

        // When the SDK is not initialized yet, the load is skipped and the callback reports a
        // failure.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(VungleConfig.interstitialPlacementId, vungleLoadAdCallback);
        } else {
            callback.onReloadFailed(6, 0, "Vungle" + "  sdk not initialized", getAdvertCode());
        }
    }

    /**
     * 判断互动广告 SDK 是否预加载完成
     */
    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return Vungle.canPlayAd(VungleConfig.interstitialPlacementId);
    }


    /**
     * sdk 进行展示广告的方法
     */
    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        Logger.debug("Vungle, " + "showVideoAdvert");
        intersititalCallback = callback;
        // The app id is checked here along with the placement id. Each missing value yields error
        // code 2 with its own message.
        if (TextUtils.isEmpty(VungleConfig.appId)) {
            Logger.warn("Vungle" + "  appid  is null");
            callback.onAdError(2, "Vungle" + "  appid  is null", getAdvertCode());
            return;
        }
        if (TextUtils.isEmpty(VungleConfig.interstitialPlacementId)) {
            Logger.warn("Vungle" + " intertitial placementid is null");
            callback.onAdError(2, "Vungle" + "  intertitial placementid  is null", getAdvertCode());
            return;
        }

        if (Vungle.canPlayAd(VungleConfig.interstitialPlacementId)) {
            // Play results arrive through vunglePlayAdCallback, not through this call, which is
            // why the show callback was stored first.
            Vungle.playAd(VungleConfig.interstitialPlacementId, null, vunglePlayAdCallback);
        } else {
            callback.onAdError(2, "未成功预加载", getAdvertCode());
        }

    }
}
