/*
 * Adapts MyTarget interstitial ads to the shared ad network adapter base. The companion keeps one
 * MyTarget interstitial config for all instances. It loads that config on first use, reloads it on
 * every onDestroy, and uses it to build the loader passed to the base constructor. After the ad
 * view is ready, a MyTarget handler becomes adWatcher. onAdLoaded then reports the ad as validated
 * on display. Attaching a view starts polling for its MRAID WebView, which goes to
 * webViewCollector. onResume posts a player data event for video creatives.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MyTargetInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdNetworkAdapter(
        adNetworkParams,
        createAdLoader(adNetworkParams),
        false
    ) {

    /**
     * Runs after the base constructor has received the loader from createAdLoader.
     */
    init {
        createAdObject(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onResume(activity: Activity?) {
        super.onResume(activity)
        if (activity != null) {
            // The event is posted only with a non-null activity and a MyTargetMetaDataExtractor
            // that reports VIDEO; other extractors give a null type.
            val metaDataExtractor = adWatcher.metaDataExtractor
            val adType = (metaDataExtractor as? MyTargetMetaDataExtractor)?.getAdType()
            if (adType == CreativeType.VIDEO) {
                eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, adType)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Refreshes the shared config, so adapters created later read the current ConfigManager
        // entry.
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without an event bridge nothing is reported, but the base onAdLoaded has already run.
        val eventBridge = adNetworkParams.eventBridge ?: return

        eventBridge.report(
            EventBridgeParams(
                adFormat = AdFormat.INTERSTITIAL,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                adNetwork = adNetworkParams.mediatorExtraData.adNetwork,
                sdkType = AdSdk.MYTARGET,
                creativeId = adWatcher?.extractCreativeId(null),
                conditionsManagerListener = adNetworkParams.listener,
                adReason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
            )
        )
    }

    override fun onAdViewReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either argument is null, no handler is created and adWatcher keeps its previous
        // value.
        adView ?: return
        mediatorExtraData ?: return
        val customPlayerManager = adapterFactory?.params?.displayActivityClassNameList
        this.adWatcher = MyTargetInterstitialAdHandler(
            callback = adView,
            customPlayerManager = customPlayerManager,
            adFormat = AdFormat.INTERSTITIAL,
            mediatorExtraData = mediatorExtraData,
            metadata = adSession.metaDataExtractor as MyTargetMetaDataExtractor,
            impressionTracker = eventBus
        )
    }

    fun startPolling(view: Any?) {
        // Polling needs both the adapter config and its poller config; if either is missing,
        // nothing is polled.
        val adAdapter = adapterConfig ?: return
        val playerData = adAdapter.pollerConfig ?: return
        AdViewHolder.instance.poll(
            PollingParams(
                playerData.getInitialDelayMS(),
                playerData.getTimeoutMS(),
                playerData.getDelayMultiplier(),
                adNetworkParams.coroutineScope,
                "fn",
                "fn"
            ),
            {
                // The poller runs this search with the configured initial delay, timeout and delay
                // multiplier. A WebView that is found goes to the callback below.
                ObjectSearch.findOfType(
                    PlayerType.MYTARGET_INTERSTITIAL_MRAID_WV,
                    WebView::class.java,
                    view,
                    adapterConfig?.genericConfig?.getMd()
                )
            },
            { webView: WebView ->
                webViewCollector.onWebViewFound(webView)
            }
        )
    }

    override fun onAdViewAttached(view: Any?) {
        super.onAdViewAttached(view)
        // A null view starts no polling.
        view?.let {
            startPolling(it)
        }
    }

    companion object {

        /**
         * Shared by all instances. It is null until ConfigManager returns a
         * MyTargetInterstitialConfig; other types also become null through the safe cast.
         */
        private var adapterConfig: MyTargetInterstitialConfig? = null

        /**
         * Captures adapterConfig as it is at call time, so a later loadConfig does not change
         * adapters already built.
         */
        fun createAdapter(adNetworkParams: AdNetworkParams): AdContentAdapter {
            return AdContentAdapter(
                adapterConfig = adapterConfig,
                adRequestConfig = AdRequestConfig(
                    sdkType = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    dataType = AdDataType.MRAID,
                    customPlayerManager = adNetworkParams.coroutineScope,
                    playerType = PlayerType.UNCACHEABLE,
                    playerCoroutineDispatcher = Dispatchers.Default,
                    generalCoroutineDispatcher = Dispatchers.Main,
                    creator = MyTargetInterstitialAdapter::class.java.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                ),
            )
        }

        fun loadConfig() {
            adapterConfig = ConfigManager.getInstance().getAdNetworkConfig(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            ) as? MyTargetInterstitialConfig
        }


        /**
         * Builds the factory from the caller's event bus, coroutine scope and mediator data. It
         * names MyTargetActivity as the display activity.
         */
        fun createAdLoader(adNetworkParams: AdNetworkParams): AdMobAdapterFactory {
            return AdMobAdapterFactory(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    customPlayerCoroutineScope = adNetworkParams.coroutineScope,
                    sdkType = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    adapter = createAdapter(adNetworkParams),
                )
            )
        }

        /**
         * Runs on first access to the companion, so createAdLoader and createAdapter see a loaded
         * config.
         */
        init {
            loadConfig()
        }
    }
}
