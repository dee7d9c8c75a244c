/*
 * Builds a GAM rewarded interstitial adapter, with features limited to the Google AdActivity and
 * an audio-track request config. At construction it loads the GAM config and initializes the ad as
 * HTML. The config then feeds the JSON ad view, the view tracker and the lookup that finds the
 * loaded ad's WebView. release stops the tracker before the base release.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    adNetworkParams, AdMobAdapterFactory(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.coroutineScope,
            AdSdk.GAM,
            listOf(
                "com.google.android.gms.ads.AdActivity"
            ),
            AdFormat.REWARDED_INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            AdRequestHolder(
                AdRequestConfig(
                    AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.coroutineScope,
                    playerType = PlayerType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    tag = PlayerType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ),
    false
) {

    private var gamConfig: GamRewardedInterstitialConfig? = null
    private var viewTracker: AdViewTracker? = null

    /**
     * The fields above are declared before this block, so their null initializers run first and do
     * not overwrite the config loaded here.
     */
    init {
        loadConfig()
        initAd(adNetworkParams.ad, adNetworkParams.mediatorExtraData, AdType2.REWARDED_INTERSTITIAL_AD_HTML, null)
    }

    private fun loadConfig() {
        // A missing config, or one of another type, leaves gamConfig null.
        gamConfig = ConfigManager.getInstance().getConfig(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as? GamRewardedInterstitialConfig
    }

    override fun setupAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adWrapper =
            JsonRewardedAdView(
                adView,
                getAdapterFactory()?.getFeaturesParams()?.displayActivityClassNameList,
                mediatorExtraData,
                gamConfig,
                AdFormat.REWARDED_INTERSTITIAL,
                PlayerType.GAM_REWARDED_INTERSTITIAL_JSON,
                getEventBus()
            )
    }

    /**
     * A tracker is made only when a config exists. Any exception, from the base class or from the
     * tracker, is logged rather than thrown. The tracker is stored before start, so even one whose
     * start threw is stopped on release.
     */
    override fun startTracking(activity: Activity?) {
        try {
            super.startTracking(activity)
            gamConfig?.let {
                AdViewTracker(
                    it.getTrackingParams(),
                    it.getTrackingOptions(),
                    getAdNetworkParams().coroutineScope,
                    getAdNetworkParams().eventBus
                ).also { tracker ->
                    viewTracker = tracker
                    tracker.start(activity)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * The config is reloaded before the wrapper refresh. A tracker that is already running keeps
     * the params it was built with.
     */
    override fun refresh() {
        loadConfig()
        adWrapper.refresh()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // md is null when the config is missing, and the search still runs with it.
        val md = gamConfig?.getAdNetworksDetails()?.getActualMd(adWrapper.mediator, AdFormat.REWARDED_INTERSTITIAL)
        ObjectSearch.findAsync(
            PlayerType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            md
        ) { webView ->
            webViewHandler.handleWebView(webView)
        }
    }

    /**
     * The tracker is stopped and cleared before the base release, so no tracking outlives this
     * adapter.
     */
    override fun release() {
        viewTracker?.stop()
        viewTracker = null
        super.release()
    }
}
