/*
 * Wraps a Moloco interstitial in the blocking ad controller. The companion builds the VAST request
 * config and the feature params that the superclass constructor needs before any instance exists.
 * Construction then looks up the configured Moloco player and processes the ad object straight
 * away. loadAdContent turns an ad object plus mediator data into a MolocoAd source. The lifecycle
 * overrides refresh the player after the ad is destroyed and post player-ready data when an
 * activity starts.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MolocoInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BlockingAdController(adNetworkParams, createParams(adNetworkParams), false) {
    private var moloPlayer: MolocoPlayer? = null

    companion object {
        /**
         * The preference key is named after the player type, giving
         * MOLOCO_INTERSTITIAL_EXOPLAYER_Pref_Key. Dispatchers.Default is passed before
         * Dispatchers.Main.
         */
        fun createAdWrapper(adNetworkParams: AdNetworkParams): AdWrapper {
            val playerType = PlayerType.MOLOCO_INTERSTITIAL_EXOPLAYER
            return AdWrapper(
                AdRequestConfig(
                    AdSdk.MOLOCO,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    playerType,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    "${playerType.name}_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }

        /**
         * This has to live in the companion because it runs as a superclass constructor argument,
         * when instance members cannot be used yet.
         */
        fun createParams(adNetworkParams: AdNetworkParams): BlockingParams {
            return BlockingParams(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    adNetworkList = NetworkList.networks(),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationAdapterSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorAdUnit = adNetworkParams.mediatorExtraData.mediatorAdUnitId,
                    hbWrapper = createAdWrapper(adNetworkParams)
                )
            )
        }
    }

    init {
        loadPlayer()
        processAdResponse(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadPlayer() {
        // The safe cast leaves moloPlayer null if the adapter configured for Moloco interstitials
        // is not a MolocoPlayer.
        moloPlayer = ConfigManager.instance()
            .getAdapter(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoPlayer
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun loadAdContent(adObject: Any?, extraData: MediatorExtraData?) {
        // If either the ad object or the mediator data is missing, nothing is built and adSource
        // keeps its earlier value.
        if (adObject == null) return
        if (extraData == null) return
        ActionRunner.run {
            // If the view extractor is not an AdExtractor, the block returns early and no ad
            // source is set.
            val adViewExtractor = getAdExtractor().getAdViewExtractor() as? AdExtractor<*> ?: return@run
            adSource = MolocoAd(
                adObject = adObject,
                formatNames = blockingParams?.featuresParams?.displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = extraData,
                viewHari = adViewExtractor,
                eventsProxyCallback = eventBus
            )
        }
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // The player is looked up again after teardown, so the field reflects whatever adapter is
        // configured at that moment.
        loadPlayer()
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * super is not called here. The shown view goes straight to handleAdView.
     */
    override fun onAdShown(view: Any?) {
        handleAdView(view)
    }

}
