/*
 * Verifies Moloco banner ads. On construction it binds the ad to a session and loads the banner
 * config, and the ad data it reports comes from the extractor held by its adapter. When an ad
 * loads, it searches the ad view reflectively for an ExoPlayer and publishes the result on the
 * event bus. The companion builds the feature parameters passed to the superclass, including a
 * player muter for JSON banner content.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.exoplayer2.ExoPlayer

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

class MolocoBannerAdapter(adNetworkParams: AdNetworkParams) :
    AbstractAdVerifier(adNetworkParams, createAdapterParams(adNetworkParams), true) {

    /**
     * Stays null when the config lookup returns something other than MolocoBannerConfig; the
     * player search then uses its fallback value.
     */
    var bannerConfig: MolocoBannerConfig? = null

    init {
        // bannerConfig is still null while bindAdWithSession runs, because the config is loaded
        // only on the next line.
        bindAdWithSession(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        bannerConfig = ConfigManager.getInstance().getConfig(AdSdk.MOLOCO, AdFormat.BANNER) as? MolocoBannerConfig
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView ?: return
        mediatorExtraData ?: return
        // The wrapper is replaced only when the view, the extras and an AdExtractor are all
        // present; otherwise the previous wrapper is kept.
        adWrapper = BannerAdWrapper(mediatorExtraData, adAdapter.extractor as? AdExtractor<*> ?: return)
    }

    override fun extractJson(data: Any): JSONObject? {
        // Records the wrapper's ad type on the session when both exist, then returns the
        // extractor's data; the data parameter itself is not read.
        adWrapper?.adType?.let {
            session?.setAdType(it)
        }
        return adWrapper?.adExtractor?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        val player = findOfType(
            ReflectionId.MOLOCO_BANNER_PLAYER,
            ExoPlayer::class.java,
            adNetworkView,
            bannerConfig?.getPlayerConfig(AdDataType.JSON)?.md?.takeIf { it != -1 } ?: 6
        )
        // The search result is published as returned, with no null check.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, player)
    }

    override fun getAdData(view: Any?, adContent: String?): Any? {
        return adAdapter.extractor?.getData()
    }

    /**
     * Ending a session only reloads the banner config and does not call the superclass, so the
     * next ad uses the current config.
     */
    override fun finishSession() {
        loadBannerConfig()
    }

    override fun extractDisplayData(view: Any?): Any? {
        return null
    }

    companion object {
        /**
         * Runs as part of the superclass constructor argument, so it can use only the params and
         * no instance state.
         */
        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdMobAdapterFactory =
            AdMobAdapterFactory(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    sdk = AdSdk.MOLOCO,
                    classNamesPresence = emptyList(),
                    adFormat = AdFormat.BANNER,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuteSupport = createPlayerMuter(adNetworkParams)
                )
            )

        fun createPlayerMuter(adNetworkParams: AdNetworkParams): PlayerMuteSupport {
            // The player muter is set up for JSON banner data with the AD owner, using
            // Dispatchers.Default and Dispatchers.Main as its two dispatchers.
            return AdWrapper(
                AdRequestConfig(
                    AdSdk.MOLOCO,
                    AdFormat.BANNER,
                    AdDataType.JSON,
                    adNetworkParams.coroutineScope,
                    ReflectionId.MOLOCO_BANNER_PLAYER_MUTER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }
    }
}
