/*
 * Adapts the Facebook Audience Network interstitial to the shared adapter interface. onCreate only
 * copies the configured placement id into the static FacebookConfig field. Each reload destroys
 * any previous InterstitialAd and builds a new one on that id with the shared listener. The
 * listener reports loads and errors to the stored ReloadCallback, and display, click and dismiss
 * events to the stored VideoCallback. After a dismiss the ad is destroyed, so a new reload is
 * needed before the next show.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.sdk.facebook.FacebookConfig;
import com.drateno.advert.sdk.facebook.FacebookSdkManager;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.util.log.Logger;

public class AdvertAdapterfacebook extends InterstitialAdapter {

    InterstitialAd interstitialAd;
    VideoCallback  intersititalCallback;
    ReloadCallback callback;

    @Override
    public String getAdvertCode() {
        return "FaceBook";
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void onCreate(Activity activity) {
        // No ad object is created here; reload reads this static field each time it builds one.
        FacebookConfig.interstitialId = AdvertConfig.get(AdvertConfig.AdPlatform.Platform_InterstitialAd, "FaceBook", "ad_facebook_sdk_key");
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        FacebookSdkManager.getInstance().validate(activity);
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Destroying and nulling makes interstitialAdvertIsLoaded return false afterwards.
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback listener) {
        callback  = listener;
        // An empty id fails with code 5 before any ad is created or destroyed.
        if(TextUtils.isEmpty(FacebookConfig.interstitialId)){
            Logger.error("Facebook  interstitialId  is null");
            callback.onFailed(5, 0,"",getAdvertCode());
            return ;
        }

        // Releasing the old ad first leaves one InterstitialAd at a time tied to the listener.
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(activity, FacebookConfig.interstitialId);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();
    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback listener) {
        intersititalCallback = listener;
        if(TextUtils.isEmpty(FacebookConfig.interstitialId)){
            Logger.error("Facebook  interstitialId  is null");
            intersititalCallback.onResult(2,"Facebook  interstitialId  is null",getAdvertCode());
            return ;
        }
        // An exception thrown while showing is reported the same way as an ad that was not loaded:
        // result 2.
        try {
            if(interstitialAd != null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }else{
                intersititalCallback.onResult(2,"未成功预加载",getAdvertCode());
            }
        }catch (Exception e){
            intersititalCallback.onResult(2,"未成功预加载",getAdvertCode());
        }
    }


    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        //广告展示时的调用。
        public void onInterstitialDisplayed(Ad ad) {
            if(intersititalCallback != null)intersititalCallback.onResult(4,getAdvertCode());
        }

        @Override
        //广告被关闭时的调用。
        public void onInterstitialDismissed(Ad ad) {
            if(intersititalCallback != null)intersititalCallback.onResult(0,getAdvertCode());
            // The ad is single use, so this clears it; any show before the next reload reports
            // result 2.
            interstitialAd.destroy();
            interstitialAd = null;
        }

        @Override
        //广告包含错误信息的调用。
        public void onError(Ad ad, AdError adError) {
            Logger.error("Advert 异常码： "+adError.getErrorCode()+" 错误信息："+adError.getErrorMessage());
            // Errors reach only the reload callback; the show callback gets nothing from this
            // path.
            if(callback != null)callback.onFailed(6,adError.getErrorCode(),adError.getErrorMessage(),getAdvertCode());
        }

        @Override
        //广告被点击时的调用。
        public void onAdClicked(Ad ad) {
            if(intersititalCallback != null)intersititalCallback.onResult(2,getAdvertCode());
        }

        @Override
        //广告加载完成时调用。
        public void onAdLoaded(Ad ad) {
            if(callback != null)callback.onLoaded(getAdvertCode());
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

}
