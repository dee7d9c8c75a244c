/*
 * Adapts a Tapjoy placement to the shared interstitial adapter interface. onCreate asks
 * TapjoySdkManager to start the SDK, and pause and resume are passed on to it. The placement is
 * created lazily on the first reload that finds the SDK connected. Each later reload requests
 * content for that same placement. Listener events report content readiness and request failures
 * to the stored ReloadCallback, and show, dismiss and click events to the stored VideoCallback.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.sdk.tapjoy.TapjoyConfig;
import com.drateno.advert.sdk.tapjoy.TapjoySdkManager;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.util.log.Logger;

public class AdvertAdaptertapjoy extends InterstitialAdapter {

    /**
     * Null until onConnectSuccess runs with the SDK connected; it is then kept for the rest of the
     * adapter's life.
     */
    TJPlacement directPlayPlacement;
    /**
     * Guards onConnectSuccess, so the placement and currency listener are set up at most once.
     */
    private boolean isconnect;
    VideoCallback  interstitialCallback;
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Tapjoy";
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Stays false until a reload has created the placement and its content has arrived.
        return directPlayPlacement != null && directPlayPlacement.isContentReady();
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
        TapjoySdkManager.getInstance().init(activity);
    }

    private void onConnectSuccess(){
        // Setup needs both the manager's connected flag and the guard; if the flag is false,
        // nothing is created and the placement stays as it was.
        if(TapjoySdkManager.getInstance().sdkConnected && !isconnect){
            Logger.info("AdvertAdapterTapjoy, Interstitial onConnectSuccess");
            directPlayPlacement = Tapjoy.getPlacement(TapjoyConfig.placementInterstitial, interstitialListener);
            // The earned-currency callback is registered with an empty body, so currency events
            // are received and ignored.
            Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
                @Override
                public void onEarnedCurrency(String s, int i) {
                }
            });
            isconnect = true;
        }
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
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback listener) {
        reloadCallback  = listener;

        // The placement name comes from static TapjoyConfig, and an empty one fails with code 5
        // before the SDK is touched.
        if(TextUtils.isEmpty(TapjoyConfig.placementInterstitial)){
            Logger.error("AdvertAdapterTapjoy, placementInterstitial is null");
            reloadCallback.onFailed(5, 0,"",getAdvertCode());
            return ;
        }
        try {
            // When the SDK is not connected, the callback is told the load failed and no
            // content is requested.
            if (!Tapjoy.isConnected()) {
                Logger.info("Tapjoy SDK must finish connecting before requesting content.");
                reloadCallback.onFailed(6, 0, "Tapjoy SDK not connected", getAdvertCode());
                return;
            }
            // Runs before every request; after the first success the isconnect guard makes it do
            // nothing.
            onConnectSuccess();
            directPlayPlacement.requestContent();
        }catch (Exception e){
            Logger.info("Tapjoy SDK Exception .");
        }

    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback listener) {
        interstitialCallback = listener;
        try {
            // The readiness check runs later on the UI thread; the catch below only covers
            // failures while posting the task.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (directPlayPlacement != null && directPlayPlacement.isContentReady()) {
                        directPlayPlacement.showContent();
                    }else{
                        // Uses the method parameter, which is the same object just stored in
                        // interstitialCallback.
                        listener.onResult(2,"未成功预加载",getAdvertCode());
                    }

                }
            });
        }catch (Exception e){
            listener.onResult(2,"Exception",getAdvertCode());
        }
    }
    @Override
    public void validateAdsAdapter(Activity activity) {
        TapjoySdkManager.getInstance().validate(activity);
    }


    private TJPlacementListener interstitialListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onRequestSuccess");
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            Logger.info("Tapjoy  onRequestFailure ");
            // Request failures use code 5 with the SDK error code; the message string joins the
            // placement object and the error text.
            if(reloadCallback != null)reloadCallback.onFailed(5,tjError.code,"异常码： "+tjPlacement+" 错误信息："+tjError.message,getAdvertCode());
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentReady");
            if(reloadCallback != null) reloadCallback.onLoaded(getAdvertCode());
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentShow");
            if(interstitialCallback != null)interstitialCallback.onResult(4,getAdvertCode());
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            Logger.info("Tapjoy  onContentDismiss");
            // Dismissal reports result 0 but does not request new content, so a reload is needed
            // before the next show.
            if(interstitialCallback != null)interstitialCallback.onResult(0,getAdvertCode());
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
            if(interstitialCallback != null)interstitialCallback.onResult(2,getAdvertCode());
        }
    };

}
