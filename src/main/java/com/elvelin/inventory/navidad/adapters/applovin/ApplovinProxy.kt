/*
 * Wraps the AppLovin SDK calls that load, check and show banner, interstitial and rewarded ads, so
 * adapters pass in an Activity, an optional zone id and their listeners rather than call the SDK
 * directly. Each load method sends a zone-specific request when the zone id has visible text, and
 * otherwise falls back to a generic request by size or to the default incentivized interstitial.
 * The interstitial and rewarded paths get the SDK from the application context, while the banner
 * path uses the instance the caller passes. The object keeps no state: callers hold the returned
 * view, incentivized interstitial or received ad and hand it back to the show and readiness
 * methods.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.elvelin.inventory.navidad.adapters.BaseProxy

internal object ApplovinProxy : BaseProxy() {

    fun loadBannerAd(activity: Activity,
                     sdk: AppLovinSdk,
                     zoneId: String?,
                     appLovinAdDisplayListener: AppLovinAdDisplayListener?,
                     appLovinAdLoadListener: AppLovinAdLoadListener?,
                     appLovinAdClickListener: AppLovinAdClickListener?
    ): AppLovinAdView {
        // The view is created and wired with the caller's listeners, but the load below goes
        // through the ad service with the same load listener, not through the view, so the
        // received ad must be given to bannerRenderAd to appear.
        val adView = AppLovinAdView(sdk, AppLovinAdSize.BANNER, activity)
        adView.adClickListener = appLovinAdClickListener
        adView.adDisplayListener = appLovinAdDisplayListener
        adView.setAdLoadListener(appLovinAdLoadListener)

        // Trimming removes every character up to and including space at both ends, so a zone id of
        // only spaces counts as absent and a generic banner request is made.
        if (zoneId == null || zoneId.trim { it <= ' ' }.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.BANNER, appLovinAdLoadListener)
        } else {
            sdk.adService.loadNextAdForZoneId(zoneId, appLovinAdLoadListener)
        }
        return adView;
    }

    /**
     * Ready only means a view exists; it does not check whether an ad has been received or
     * rendered.
     */
    fun isBannerReady(bannerAdView: AppLovinAdView?): Boolean {
        return bannerAdView != null;
    }

    fun bannerRenderAd(appLovinAdView: AppLovinAdView, appLovinAd: AppLovinAd?) {
        appLovinAdView.renderAd(appLovinAd)
    }

    /**
     * This only starts the request; the AppLovinAd arrives through the load listener, and the
     * caller must keep it to pass to showInterstitialAd.
     */
    fun loadInterstitialAd(activity: Activity, zoneId: String?, appLovinAdLoadListener: AppLovinAdLoadListener?) {
        val appLovinSdk = getSdkInstance(activity)
        if (zoneId == null || zoneId.trim { it <= ' ' }.isEmpty()) {
            appLovinSdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinAdLoadListener)
        } else {
            appLovinSdk.adService.loadNextAdForZoneId(zoneId, appLovinAdLoadListener)
        }
    }

    fun showInterstitialAd(activity: Activity,
                           appLovinAd: AppLovinAd?,
                           appLovinAdDisplayListener: AppLovinAdDisplayListener?,
                           appLovinAdLoadListener: AppLovinAdLoadListener?,
                           appLovinAdClickListener: AppLovinAdClickListener?,
                           appLovinAdVideoPlaybackListener: AppLovinAdVideoPlaybackListener?
    ): Boolean {

        // A null ad returns false without creating anything, so the caller can report that the ad
        // is not ready; otherwise a new interstitial dialog is created on every show.
        if(appLovinAd != null) {
            val dialog = AppLovinInterstitialAd.create(getSdkInstance(activity), activity.applicationContext)
            dialog.adDisplayListener = appLovinAdDisplayListener
            dialog.adClickListener = appLovinAdClickListener
            dialog.setAdLoadListener(appLovinAdLoadListener)
            dialog.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener)
            dialog.showAndRender(appLovinAd)

            return true;
        } else {
            return false;
        }
    }

    fun loadRewardedAd(activity: Activity,
                       zoneId: String?,
                       appLovinAdLoadListener: AppLovinAdLoadListener?
    ): AppLovinIncentivizedInterstitial {

        // A null or blank zone id creates the default incentivized interstitial, and any other
        // value binds it to that zone; preload reports through the listener, and the object is
        // returned at once, before loading finishes.
        val appLovinIncentivizedInterstitial: AppLovinIncentivizedInterstitial = if (zoneId == null || zoneId.trim { it <= ' ' }.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(getSdkInstance(activity))
        } else {
            AppLovinIncentivizedInterstitial.create(zoneId, getSdkInstance(activity))
        }
        appLovinIncentivizedInterstitial.preload(appLovinAdLoadListener);

        return appLovinIncentivizedInterstitial;
    }

    fun showRewardedAd(activity: Activity,
                       appLovinIncentivizedInterstitial: AppLovinIncentivizedInterstitial?,
                       appLovinAdDisplayListener: AppLovinAdDisplayListener?,
                       appLovinAdRewardListener: AppLovinAdRewardListener?,
                       appLovinAdVideoPlaybackListener: AppLovinAdVideoPlaybackListener?,
                       appLovinAdClickListener: AppLovinAdClickListener?
    ): Boolean {
        // True means show was requested, not that the ad appeared; display, reward and playback
        // results arrive later through the listeners.
        if(appLovinIncentivizedInterstitial != null) {
            appLovinIncentivizedInterstitial.show(activity, appLovinAdRewardListener, appLovinAdVideoPlaybackListener,
                                                  appLovinAdDisplayListener, appLovinAdClickListener);

            return true;
        } else {
            return false;
        }
    }

    fun isReadyRewardedAd(appLovinIncentivizedInterstitial: AppLovinIncentivizedInterstitial?): Boolean {
        // Both a missing object and one that has not finished preloading count as not ready.
        return (appLovinIncentivizedInterstitial != null) && appLovinIncentivizedInterstitial.isAdReadyToDisplay;
    }

    /**
     * Every interstitial and rewarded call gets its SDK here, keyed by the application context
     * rather than the Activity.
     */
    private fun getSdkInstance(activity: Activity): AppLovinSdk {
        return AppLovinSdk.getInstance(activity.applicationContext);
    }

}
