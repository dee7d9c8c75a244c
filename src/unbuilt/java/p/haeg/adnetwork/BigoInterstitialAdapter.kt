/*
 * Controls a blocking interstitial for AdSdk.BIGO_ADS. The companion builds feature params,
 * including a VAST player config, and passes the resulting AdMobAdapterFactory to the
 * BlockingAdController parent. init then hands the ad object and mediator data to
 * processAdResponse. loadAdContent creates a BigoAdsAdapter as the ad source, and each activity
 * start publishes ON_AD_PLAYER_DATA_READY on the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BlockingAdController(
        adNetworkParams = adNetworkParams,
        adapterFactory = BigoAdapterFactory.createAdParams(adNetworkParams),
        isBanner = false
    ) {
    init {
        // The ad object is processed at construction, after the parent has received its adapter
        // factory, so no separate load call is needed.
        processAdResponse(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    companion object BigoAdapterFactory {
        fun createAdParams(adNetworkParams: AdNetworkParams): AdMobAdapterFactory {
            // This runs while the parent constructor's arguments are evaluated, before the
            // instance exists, which is why it sits in the companion and uses only the params.
            val featureLoaderParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                adSdk = AdSdk.BIGO_ADS,
                packagesData = ClassNameProvider.getClassNames(),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                mediatorId = adNetworkParams.mediatorExtraData.getMediatorId(),
                streamContent = buildPlayerConfig(adNetworkParams)
            )

            return AdMobAdapterFactory(featureLoaderParams)
        }

        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): BigoPlayerConfig {
            // The player type's name also serves as playerName; media work uses
            // Dispatchers.Default, and Dispatchers.Main serves as the main dispatcher.
            val playerType = PlayerType.BIGO_INTERSTITIAL_MEDIA
            return BigoPlayerConfig(
                AdRequestConfig(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.coroutineScope,
                    playerType = playerType,
                    ioDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    playerName = playerType.name,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )
        }
    }

    override fun loadAdContent(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // No ad source is created unless both arguments are present and the view extractor is an
        // AdExtractor; otherwise adSource keeps its previous value.
        if (adView != null && mediatorExtraData != null) {
            @Suppress("UNCHECKED_CAST")
            val adContent = adHolder.viewExtractor as? AdExtractor<Any> ?: return
            // The display activity class names come from the factory's features and are empty when
            // the factory or its features are null.
            adSource = BigoAdsAdapter(
                ad = adView,
                classNameList = adapterFactory?.getFeatures()?.displayActivityClassNameList.orEmpty(),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = adContent,
                eventBus = eventBus
            )
        }
    }

    override fun onAdShown(view: Any?) {
        onAdViewShown(view)
    }

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
        // Publish that the Bigo player data is ready for this activity
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * A fixed status is returned whatever the ad's state.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT
}
