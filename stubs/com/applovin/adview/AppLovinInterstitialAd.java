/*
 * Stand-in: the AppLovin SDK's interstitial. showAndRender() plays the stand-in ad at once:
 * displayed, playback began/ended, hidden, each posted on the main thread.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdVideoPlaybackListener adVideoPlaybackListener;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAd();
    }

    public AppLovinAdDisplayListener getAdDisplayListener() {
        return adDisplayListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        adDisplayListener = listener;
    }

    public AppLovinAdClickListener getAdClickListener() {
        return adClickListener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        adVideoPlaybackListener = listener;
    }

    /**
     * Unlike the AppLovin SDK, which shows the ad and reports what the user does, this stub
     * reports displayed and a fully watched playback in one posted task, hidden in the next, and
     * never a click.
     */
    public void showAndRender(AppLovinAd ad) {
        mainHandler.post(() -> {
            if (adDisplayListener != null) {
                adDisplayListener.adDisplayed(ad);
            }
            if (adVideoPlaybackListener != null) {
                adVideoPlaybackListener.videoPlaybackBegan(ad);
                adVideoPlaybackListener.videoPlaybackEnded(ad, 100.0, true);
            }
        });
        mainHandler.post(() -> {
            if (adDisplayListener != null) {
                adDisplayListener.adHidden(ad);
            }
        });
    }
}
