/*
 * Loads and shows AppLovin interstitials, with the adapter itself serving as the load, display,
 * click and video listener. reloadInterstitialAdvert asks the SDK's ad service for the next
 * interstitial, and adReceived stores it in currentAd and reports success to the ReloadCallback.
 * showIntersititalAdvert wraps currentAd in an interstitial dialog and clears it, so each received
 * ad is shown at most once, and display, hide and click events then reach the VideoCallback.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.sdk.core.AdManager;
import com.drateno.advert.interstitial.InterstitialAdapter;

public class AdvertAdapterapplovin extends InterstitialAdapter implements
        AppLovinAdClickListener, AppLovinAdDisplayListener,
        AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {


    /**
     * Each field holds the callback from the latest call: intersititalCallback from
     * showIntersititalAdvert, callback from reloadInterstitialAdvert.
     */
    private VideoCallback intersititalCallback;
    private ReloadCallback callback;
    /**
     * A second reload that succeeds before a show replaces the stored ad.
     */
    private AppLovinAd currentAd;



    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Ready means an ad has been received and not yet shown; currentAd is cleared once it
        // is handed to the dialog.
        return currentAd != null;
    }

    @Override
    public void onCreate(Activity activity) {
        // No ad is requested here; loading starts only with reloadInterstitialAdvert.
        AdManager.getInstance().init(activity);
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        AdManager.getInstance().validate(activity);

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        this.callback = callback;
        // Passing this as the listener routes the result back to adReceived or failedToReceiveAd
        // below.
        AppLovinSdk.getInstance(activity.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        this.intersititalCallback = callback;
        if (currentAd != null) {
            AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(
                    AppLovinSdk.getInstance(activity), activity);
            // All three listeners are attached before showAndRender, so adDisplayed can report the
            // display.
            interstitialAdDialog.setAdDisplayListener(this);
            interstitialAdDialog.setAdClickListener(this);
            interstitialAdDialog.setAdVideoPlaybackListener(this);
            interstitialAdDialog.showAndRender(currentAd);
            currentAd = null;
        }else {
                // Error 2 with a fixed message is sent at once when nothing was received; no load
                // is started.
                callback.onError(2, "未成功预加载", getAdvertCode());
        }

    }
    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // The ad is stored before the success report, so a caller that shows from inside
        // onReloadSuccess finds it.
        currentAd = appLovinAd;
        if (callback != null) {
            callback.onReloadSuccess(getAdvertCode());
        }
    }

    @Override
    public void failedToReceiveAd(int i) {
        if (callback != null) {
            // The SDK error number goes both into the second argument and into the message; 6 is
            // the same first argument the AdMob interstitial adapter uses for load failures.
            callback.onReloadFailed(6,i,"error: "+ i, getAdvertCode());
        }
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            // Event numbers match the AdMob interstitial listener: 4 on display, 0 on hide, 2 on
            // click.
            intersititalCallback.onEvent(4,getAdvertCode());
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            intersititalCallback.onEvent(0, getAdvertCode());
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            intersititalCallback.onEvent(2,getAdvertCode());
        }
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

    }

    @Override
    public String getAdvertCode() {
        return "Applovin";
    }
}
