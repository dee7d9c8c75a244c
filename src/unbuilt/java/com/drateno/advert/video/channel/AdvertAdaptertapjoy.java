/*
 * Connects a Tapjoy placement for rewarded video to the VideoAdvertAdapter contract. SDK setup and
 * lifecycle calls go to TapjoySdkManager, and the placement name comes from the static
 * TapjoyConfig.placementVideo. reloadVideoAdvert requests content only when Tapjoy is connected,
 * first building a fresh placement through onConnectSuccess. videoListener then sets isReady and
 * reports to reloadCallback. showVideoAdvert shows on the UI thread only when the placement
 * exists, its content is ready and isReady was set; showing and video completion clear the flag.
 * Playback events go to the VideoCallback from the latest showVideoAdvert.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.sdk.tapjoy.TapjoyConfig;
import com.drateno.advert.sdk.tapjoy.TapjoySdkManager;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdaptertapjoy extends VideoAdvertAdapter {
    private boolean isConnect;
    private boolean isInitSuccess = false;

    /**
     * Set by onContentReady and cleared by a show call or video completion; it is the only input
     * to videoAdvertIsLoaded.
     */
    boolean isReady;
    VideoCallback callback;
    /**
     * Null until the first connected reload; each connected reload replaces it with a new
     * placement, and showVideoAdvert checks it for null.
     */
    TJPlacement directPlayPlacement;
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Tapjoy";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        TapjoySdkManager.getInstance().validate(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        TapjoySdkManager.getInstance().onCreate(activity);
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onPause(Activity activity) {
        TapjoySdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        TapjoySdkManager.getInstance().onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        if (TextUtils.isEmpty(TapjoyConfig.placementVideo)) {
            Logger.error("AdvertAdapterTapjoy, placementVideo is null");
            // A missing placement name fails at once with type 5, code 0 and an empty message, and
            // nothing is sent to Tapjoy.
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
            return;
        }
        try {
            // When not connected no content is requested and reloadCallback reports a failure.
            if (Tapjoy.isConnected()) {
                // The placement and its listeners are built before requestContent, so the
                // request's outcome reaches videoListener.
                onConnectSuccess();
                directPlayPlacement.requestContent();
            } else {
                Logger.debug("Tapjoy SDK must finish connecting before requesting content.");
                reloadCallback.onReloadFailed(6, 0, "Tapjoy SDK not connected", getAdvertCode());
            }
        } catch (Exception e) {
            // A thrown Exception or Error is only printed, and in that case reloadCallback
            // receives no result.
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void showVideoAdvert(Activity activity, final VideoCallback callback) {
        this.callback = callback;
        final boolean ready = isReady;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must hold. For example, if completion has already cleared isReady, a
                // placement whose content is still ready is not shown.
                if (directPlayPlacement != null && directPlayPlacement.isContentReady() && ready) {
                    directPlayPlacement.showContent();
                } else {
                    // The literal equals getAdvertCode(), so the error carries the same channel
                    // code as the other callbacks.
                    callback.onError(2, "未成功预加载", "Tapjoy");
                }
            }
        });
        // Cleared before the posted check runs; the ready state is taken to the posted check
        // through the local copy made above.
        isReady = false;
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Reports only the flag, not the placement state that showVideoAdvert also checks.
        return isReady;
    }

    private void onConnectSuccess() {
        // Creates the video placement and its listeners once Tapjoy is connected.
        Logger.info("AdvertAdapterTapjoy, video onConnectSuccess");
        // videoListener receives this placement's request and content events; the name was checked
        // as non-empty before reaching here.
        directPlayPlacement = Tapjoy.getPlacement(TapjoyConfig.placementVideo, videoListener);

        // Video events are only logged, except completion, which sends code 5 and clears isReady,
        // and does so only when a callback is stored.
        directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoError(TJPlacement tjPlacement, String error) {
                Logger.info("Tapjoy Video error: " + error + " for " + tjPlacement.getName());
            }

            @Override
            public void onVideoStart(TJPlacement tjPlacement) {
                Logger.info("Tapjoy Video has started has started for: " + tjPlacement.getName());
            }

            @Override
            public void onVideoComplete(TJPlacement tjPlacement) {
                Logger.info("Tapjoy Video has completed for: " + tjPlacement.getName());
                if (callback != null) {
                    callback.onEvent(5, getAdvertCode());
                    isReady = false;
                }
            }
        });

        // Set the currency listener for managed currency
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {

            }
        });

        isConnect = true;
    }

    /**
     * Ready content sets isReady and reports success; a failed request reports type 6 with
     * Tapjoy's code. Show, dismiss and click send 4, 0 and 2. Purchase and reward requests are
     * only logged.
     */
    private TJPlacementListener videoListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // A successful request alone does not mark the ad ready; that waits for
            // onContentReady.
            Logger.info("Tapjoy  onRequestSuccess");
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            Logger.info("Tapjoy  onRequestFailure");
            //拉取广告失败的时候上报错误信息
            if (reloadCallback != null) {
                // The message joins the placement's string form with Tapjoy's error message.
                reloadCallback.onReloadFailed(6, tjError.code, "异常码： "+tjPlacement+" 错误信息：" + tjError.message, getAdvertCode());
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentReady");
            isReady = true;
            if (reloadCallback != null) {
                reloadCallback.onReloadSuccess(getAdvertCode());
            }

        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentShow");
            if (callback != null) {
                callback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentDismiss");
            if (callback != null) {
                callback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            Logger.info("Tapjoy  onPurchaseRequest");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            Logger.info("Tapjoy  onRewardRequest");
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            if (callback != null) {
                callback.onEvent(2, getAdvertCode());
            }
        }
    };
}
