/*
 * Stand-in: what the AppLovin MAX interstitial and rewarded stand-ins share (not an SDK type).
 * loadAd() answers with a stand-in ad; showAd() plays it at once: displayed, revenue, the reward
 * for rewarded ads, hidden. Every callback is posted on the main thread, like the real SDK.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class StandInFullscreenAd {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> extraParameters = new ConcurrentHashMap<>();
    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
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
     * Every load succeeds with a new ad; onAdLoadFailed is never called.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            loadedAd = new StandInMaxAd(format, adUnitId);
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Unlike the AppLovin SDK, nothing appears on screen: displayed, revenue and, for a rewarded
     * listener, the reward come in one posted task, hidden in the next, and onAdClicked is never
     * called.
     */
    public void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null) {
            return;
        }
        mainHandler.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdDisplayed(ad);
            }
            MaxAdRevenueListener r = revenueListener;
            if (r != null) {
                r.onAdRevenuePaid(ad);
            }
            if (l instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward() { });
            }
        });
        mainHandler.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
