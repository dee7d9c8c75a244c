/*
 * Stand-in: the AppLovin MAX banner, a plain View on the context the SDK stand-in was reached
 * with. loadAd() answers with a stand-in ad (loaded, then revenue); it reports the ad displayed
 * once the view is attached to a window. Callbacks are posted on the main thread.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Map<String, Object> extraParameters = new ConcurrentHashMap<>();
    private volatile MaxAdViewAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;
    private boolean displayed;

    /**
     * The configuration is ignored, and the context is the one AppLovinSdk.getInstance was first
     * called with.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.standInContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (value != null) {
            extraParameters.put(key, value);
        }
    }

    /**
     * Empty: this stub never refreshes, so there is nothing to stop.
     */
    public void stopAutoRefresh() {
    }

    /**
     * Every load succeeds with a new ad; onAdLoadFailed and onAdClicked are never called.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            MaxAd ad = new StandInMaxAd(MaxAdFormat.BANNER, adUnitId);
            loadedAd = ad;
            MaxAdViewAdListener l = listener;
            if (l != null) {
                l.onAdLoaded(ad);
            }
            MaxAdRevenueListener r = revenueListener;
            if (r != null) {
                r.onAdRevenuePaid(ad);
            }
            if (isAttachedToWindow()) {
                reportDisplayed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::reportDisplayed);
    }

    private void reportDisplayed() {
        MaxAd ad = loadedAd;
        MaxAdViewAdListener l = listener;
        if (!displayed && ad != null && l != null) {
            displayed = true;
            l.onAdDisplayed(ad);
        }
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
