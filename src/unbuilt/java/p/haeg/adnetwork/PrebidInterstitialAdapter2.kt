/*
 * Tracks a Prebid interstitial ad. It initializes with the ad object and extras, builds a native
 * ad config from in-app-bidding data, and on load searches the ad view for a WebView to hand to
 * the ad tracker. On display it publishes ON_AD_DISPLAYED and, when the Prebid dialog class is
 * present, searches for the interstitial dialog and publishes it. Player configs and playback
 * parameters come from a PlayerConfigProvider, which finishSession releases, while onRelease
 * releases the muter helper.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidVastConfig,
) : BaseAdNetworkAdapter(adNetworkParams, buildFeatures(adNetworkParams), false),
    PlayerConfigSource {

    /**
     * Both helpers are built from the same params; the provider backs both getPlayerConfig and
     * playbackParams.
     */
    private val playerConfigProvider = PlayerConfigProvider(adNetworkParams)
    private val muterHelper = PlayerMuterHelper(adNetworkParams)

    companion object {
        // Runs as part of the superclass constructor argument and lists the same dialog class name
        // that onAdDisplayed checks before its dialog search.
        private fun buildFeatures(adNetworkParams: AdNetworkParams) = AdMobAdapterFactory(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                sdk = AdSdk.PREBID,
                classNamesPresence = listOf("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog"),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuteSupport = AdMobRequestOptions()
            )
        )
    }

    init {
        // The provider and muter helper are declared above this block, so they are already set
        // when initialize runs.
        initialize(
            adNetworkParams.adObject,
            adNetworkParams.mediatorExtraData,
            null,
            ContentLogger()
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun finishSession() {
        super.finishSession()
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // No WebView search runs when the load details are missing.
        playbackParams.loadDetails?.let { details ->
            val tracker = adTracker
            findAsync(
                reflectionIdParams.playerType,
                WebView::class.java,
                adNetworkView,
                details.md
            ) { webView ->
                (webView as? WebView)?.let { tracker.track(it) }
            }
        }
    }

    override fun bindAdData(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // nativeConfig becomes null when the adapter has no in-app-bidding data, and the extractor
        // cast throws if the extractor is not a PrebidMetaDataExtractor.
        nativeConfig = adAdapter.inAppBidding?.let {
            NativeAdConfig2(
                it,
                adAdapterFactory?.features?.displayActivityClassNameList,
                adAdapter.extractor as PrebidMetaDataExtractor,
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun onAdDisplayed(view: Any?) {
        // Display data is taken from the mediator extras, not from the view argument.
        setDisplayData(adAdapter.mediatorExtraData.extras)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)

        // The search that references AdInterstitialDialog runs only when that class can be found,
        // and only when dialog details are present.
        if (isClassPresent("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            playbackParams.dialogDetails?.let { details ->
                findAsync(
                    reflectionIdParams.dialogPlayerType,
                    AdInterstitialDialog::class.java,
                    view,
                    details.md
                ) { dialog ->
                    if (dialog != null) {
                        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
                    }
                }
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
        releaseMuter()
    }

    fun releaseMuter() {
        muterHelper.release()
    }

    fun releasePlayer() {
        playerConfigProvider.release()
    }

    /**
     * Pausing an activity has no effect on this adapter.
     */
    override fun onActivityPaused(activity: Activity) = Unit

    /**
     * Read from the provider on every access rather than cached, so it follows any change in the
     * provider.
     */
    override val playbackParams: AdConfigPayload
        get() = playerConfigProvider.getPlaybackParams()
}
