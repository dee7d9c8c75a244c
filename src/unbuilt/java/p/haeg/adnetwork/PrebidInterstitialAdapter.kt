/*
 * Wraps a Prebid interstitial for verification. Construction loads the stored Prebid interstitial
 * config and sets up ad data, and reload refreshes that config. After a load, if the config has
 * load details, an async search looks for the MRAID WebView in the loaded view and gives it to the
 * ad tracker. On display the adapter posts ON_AD_DISPLAYED; when Prebid's dialog class is present
 * and display details exist, it also searches for the AdInterstitialDialog and posts
 * ON_AD_DIALOG_DISPLAYED. A null interstitialConfig turns off both searches.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

/**
 * The adapter factory comes from a companion function because the superclass constructor needs it
 * before any instance member exists.
 */
class PrebidInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(adNetworkParams, createAdapterFactory(adNetworkParams), false) {

    private val cleaner = AdCleaner(adNetworkParams)
    private var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null

    /**
     * Property initializers run in the order they are written, so interstitialConfig is already
     * null before this block and the config loaded here is not overwritten.
     */
    init {
        loadInterstitialConfig()
        setupAdData(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdDataSettings())
    }

    fun loadInterstitialConfig() {
        // The config stays null if the stored config for PREBID interstitial has another type or is
        // missing.
        interstitialConfig =
            ConfigManager.getInstance().getConfig(
                AdSdk.PREBID,
                AdFormat.INTERSTITIAL
            ) as? PrebidAdNetworkInterstitialConfig
    }

    override fun attachAdView(adView: Any, mediatorExtraData: MediatorExtraData?) {
        // adData is replaced on every call. The extractor list is null when there is no adapter
        // factory, and the adExtractor cast throws if params holds another extractor type.
        adData = NativeAdConfig2(
            adObject = AdViewWrapper(adView),
            extractors = adapterFactory?.getFeatures()?.getDisplayActivityClassNameList(),
            adapter = params.adExtractor as PrebidMetaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            contentLogger = null,
            eventBus = eventBus
        )
    }

    override fun reload() {
        // The base reload runs first and the config is refreshed after it, so later load and
        // display handling uses the new config.
        super.reload()
        loadInterstitialConfig()
    }

    override fun onActivityChanged(activity: Activity) {

    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without a config, a loaded ad gets only the base handling.
        val config = interstitialConfig ?: return
        config.getLoadDetails()?.let {
            // The tracker is read once here, so the async callback reports to the tracker that was
            // present when the ad loaded.
            val tracker = adTracker
            ObjectSearch.findAsync(
                PlayerType.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { wv -> tracker.trackWebView(wv) }
        }
    }

    override fun onDisplayed(view: Any?) {
        // The ad object is bound before the displayed event is posted, so listeners of that event
        // see it bound.
        bindAdObject(params.mediatorExtraData.adObject)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, view)
        // This class-presence check guards the AdInterstitialDialog class reference below, so the
        // dialog search is skipped when that Prebid class is not on the classpath.
        if (ClassUtils.isClassFound("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            val config = interstitialConfig ?: return
            config.getDisplayDetails()?.let {
                ObjectSearch.findAsync(
                    PlayerType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    view,
                    it.md
                ) { dialog -> notifyDialogDisplayed(this, dialog) }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Base teardown runs before the cleaner releases this adapter's resources.
        releaseResources()
    }

    fun releaseResources() {
        cleaner.clean()
    }

    companion object {
        private fun notifyDialogDisplayed(
            adapter: PrebidInterstitialAdapter,
            dialog: AdInterstitialDialog?,
        ) {
            // The search can give no dialog; then no dialog event is posted.
            dialog ?: return
            adapter.eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }

        /**
         * The features name the Prebid dialog class as the extractor target and take the mediator
         * SDK and ad unit from the mediator extra data.
         */
        private fun createAdapterFactory(adNetworkParams: AdNetworkParams): AdNetworkAdapterFactory {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                openSdk = AdSdk.PREBID,
                extractors = listOf("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog"),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                additionalData = AdditionalData()
            )

            return AdMobAdapterFactory(featuresParams)
        }
    }
}
