/*
 * Adapter for Moloco rewarded ads, built on BlockingAdController. The companion Factory builds the
 * ad config before the instance exists, with a VAST, ExoPlayer-type player request inside its
 * features. Construction reads the Moloco rewarded network config and then processes the
 * mediator's ad object. loadAdContent later wraps the view in a MolocoAd when the extractor fits.
 * Activity starts dispatch a player-data event, and destruction reads the network config again.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * The factory is used inside the superclass constructor arguments, so it has to live in the
 * companion rather than on the instance.
 */
class MolocoRewardedAdapter(adNetworkParams: AdNetworkParams) : BlockingAdController(
    adNetworkParams = adNetworkParams,
    adConfig = factory.createAdConfig(adNetworkParams),
    callOnAdLoadedBlocking = false
) {

    companion object {
        private val factory = Factory()
    }

    /**
     * This stays null when the config manager has no Moloco rewarded entry or the entry is not a
     * MolocoAdConfig. The initializer runs before the init block, so the value set in init is not
     * overwritten.
     */
    private var molocoAd: MolocoAdConfig? = null

    init {
        resolveMolocoAd()
        processAdResponse(
            adNetworkParams.adObject,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override val verificationStatus: VerificationStatus
        get() = VerificationStatus.DO_NOT_WAIT

    private fun resolveMolocoAd() {
        molocoAd = ConfigManager.getInstance().getAdNetworkConfig(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoAdConfig
    }

    override fun loadAdContent(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A missing view or missing extra data returns early, leaving adSource untouched.
        if (adView == null || mediatorExtraData == null) return

        (adData.adViewExtractor as? AdExtractor<*>)?.let {
            adSource = MolocoAd(
                adView = adView,
                displayActivitiesNames = adConfig?.featuresParams?.displayActivityClassNameList,
                adFormat = AdFormat.REWARDED,
                mediatorExtraData = mediatorExtraData,
                adExtractor = it,
                params = eventBus
            )
        }
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // The event goes out after the superclass handling, carrying the started activity as its
        // payload.
        eventBus.dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // The network config is read again after teardown, so the next ad sees the current entry.
        resolveMolocoAd()
    }

    override fun onAdShown(view: Any?) {
        // This calls onViewShown instead of the superclass onAdShown.
        onViewShown(view)
    }

    private class Factory {

        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): AdWrapper {
            // The player type name also forms the preference key, giving
            // "MOLOCO_REWARDED_EXOPLAYER_Pref_Key".
            val playerType = PlayerType.MOLOCO_REWARDED_EXOPLAYER
            return AdWrapper(
                AdRequestConfig(
                    adNetworkSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    scope = adNetworkParams.coroutineScope,
                    playerType = playerType,
                    defaultDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    prefKey = playerType.name + "_Pref_Key",
                    playerOwner = PlayerConfigOwner.AD
                )
            )
        }

        /**
         * mlParams carries the VAST player request that buildPlayerConfig builds.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams) =
            AdMobAdapterFactory(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.coroutineScope,
                    adNetworkSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = NetworkList.displayActivityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    adMediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationSdkVersion = adNetworkParams.mediatorExtraData.mediatorSdkVersion,
                    mlParams = buildPlayerConfig(adNetworkParams)
                )
            )

        fun createAdConfig(adNetworkParams: AdNetworkParams) =
            buildAdConfig(adNetworkParams)
    }
}
