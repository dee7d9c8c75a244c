/*
 * Controls a Prebid banner through the blocking controller, with a PREBID banner feature set and
 * no visibility check. Construction runs processAdResponse on the mediator data and links the
 * mediator impression tracker. loadAdContent then sets the ad source from the in-app bidding
 * params. onAdLoaded swaps the view for a wrapped WebView and, when VAST details exist, tracks the
 * VAST WebView found inside it. Player config and playback params come from PlayerConfigProvider,
 * which is released when the ad is destroyed.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter2(adParams: AdNetworkParams) : BlockingAdController(
    adParams = adParams,
    blockingAdapterFactory = AdMobAdapterFactory(
        FeaturesParams(
            eventBus = adParams.eventBus(),
            coroutineScope = adParams.coroutineScope(),
            adNetworkSdk = AdSdk.PREBID,
            supportedSdk = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = adParams.mediatorExtraData().getMediatorSdk(),
            adUnitId = adParams.mediatorExtraData().getAdUnitId(),
            requestOptions = AdMobRequestOptions(),
        )
    ),
    withVisibilityCheck = false
), PlayerConfigSource {

    private val adapterHelper = PlayerConfigProvider(adParams)

    init {
        processAdResponse(
            adView = adParams.adView(),
            adData = adParams.mediatorExtraData(),
            null,
        )
        adSession.onMediatorPlaybackReporter = adParams.viewExtractor()?.getImpressionTracker()
    }

    override val playbackParams: AdConfigPayload
        get() = adapterHelper.getPlaybackParams()
    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return adapterHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdShown(adNetworkView: Any?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDestroyed() {
        // Base teardown runs before the helper is released.
        super.onAdDestroyed()
        releaseAdapter()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The view passed in by the ad network is ignored. The WebView built from the params is
        // what the base class and the VAST search receive.
        val webView = AdHtmlWrapper.instance.wrap(adParams())
        super.onAdLoaded(webView)
        playbackParams.getVastDetails()?.let { details ->
            findAsync(
                PlayerType.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                webView,
                details.vastMD
            ) { inAppBiddingWebView ->
                verificationController.track(inAppBiddingWebView)
            }
        }
    }

    override fun loadAdContent(
        adView: Any?,
        adData: MediatorExtraData?
    ) {
        // Without in-app bidding params the ad source becomes null. The cast of the view extractor
        // throws if it is not a PrebidMetaExtractor.
        adSource = adParams().getInAppBidding()?.let {
            NativeAdConfig2(
                inAppBiddingParams = it,
                null,
                viewExtractor = adParams().viewExtractor() as PrebidMetaExtractor,
                mediatorExtraData = adData,
                adType = AdType2.NATIVE_BANNER_AD,
                eventBus = eventBus()
            )
        }
    }

    fun releaseAdapter() {
        adapterHelper.release()
    }
}
