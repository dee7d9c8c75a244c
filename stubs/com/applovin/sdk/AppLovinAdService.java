/*
 * Stand-in: the AppLovin SDK's ad service. Every load answers, asynchronously on the main
 * thread like the real SDK, with a stand-in ad.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        answer(listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        answer(listener);
    }

    /**
     * Size and zone id are ignored and every load succeeds; failedToReceiveAd is never called.
     */
    private void answer(AppLovinAdLoadListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.adReceived(new StandInAd()));
        }
    }

    /** The ad a stand-in load answers with. */
    public static final class StandInAd implements AppLovinAd {
    }
}
