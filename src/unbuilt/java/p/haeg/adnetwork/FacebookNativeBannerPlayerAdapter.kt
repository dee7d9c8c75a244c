/*
 * Adapts a Facebook native banner ad to the verifier framework as a BANNER presentation whose
 * player data is requested as JSON. The constructor builds feature parameters in the companion,
 * and init then calls bindAdWithSession with the ad object and mediator data. bindAdData wraps the
 * ad in a FacebookBannerAd that shares the features' data extractor. extractJson pushes the
 * wrapper's session data into the session before returning the extractor's JSON, and onAdLoaded
 * follows the base handling with a player-data-ready event.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class FacebookNativeBannerPlayerAdapter(adNetworkParams: AdNetworkParams) : AbstractAdVerifier(
    adNetworkParams,
    createFeaturesParams(adNetworkParams),
    showInactiveAdsByDefault = true
) {

    init {
        bindAdWithSession(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdData(
        adObject: Any?,
        extraData: MediatorExtraData?
    ) {
        // If either the ad object or the mediator data is null, binding stops here and any
        // existing adWrapper stays unchanged; with no wrapper, extractJson returns null.
        adObject ?: return
        extraData ?: return

        onRunWrapper {
            adWrapper = FacebookBannerAd(
                adObject,
                extraData,
                features().dataExtractor() as AdExtractor<Any>
            )
        }
    }

    override fun extractAdData(
        view: Any?,
        adContent: String?
    ): Any? {
        // Both arguments are ignored; the data comes from the shared features extractor, or is
        // null when there is none.
        val dataManager = features().dataExtractor()
        return dataManager?.data
    }

    override fun extractDisplayData(
        view: Any?
    ): Void? {
        return null
    }

    override fun extractJson(adObject: Any): JSONObject? {
        adWrapper?.let {
            val adWrapper = it
            // Session data is merged before the JSON is read, so the session reflects the
            // wrapper's state at extraction time.
            adWrapper.sessionData()?.let { sessionData -> session?.update(sessionData) }
        }
        // The as? cast yields null whenever the extractor's data is not a JSONObject.
        return adWrapper?.dataExtractor()?.data as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The event is dispatched only after the base class has handled the load.
        eventDispatcher().dispatch(AdPlayerEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object {

        /**
         * Uses an empty display activity list and the BANNER format; the player muter slot carries
         * the PlayerParams built below, so the features hold this player's request config.
         */
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParamsHolder {
            return FeaturesParamsHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adSdk = AdSdk.FACEBOOK,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerParams(adNetworkParams),
                )
            )
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): PlayerParams {
            // The player type's name doubles as the cache key prefix; data is requested on Default
            // and extracted on Main.
            val playerType = PlayerType.FACEBOOK_NATIVE_BANNER_PLAYER
            return PlayerParams(
                adRequestConfig = AdRequestConfig(
                    adSdk = AdSdk.FACEBOOK,
                    adFormat = AdFormat.BANNER,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adPlayer = playerType,
                    dataRequestDispatcher = Dispatchers.Default,
                    dataExtractDispatcher = Dispatchers.Main,
                    cacheKeyPrefix = playerType.name,
                    configOwner = PlayerConfigOwner.AD
                )
            )
        }

    }

}
