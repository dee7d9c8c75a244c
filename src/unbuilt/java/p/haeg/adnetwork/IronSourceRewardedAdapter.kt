/*
 * Adapter for rewarded ads from the IRONSOURCE SDK. Construction builds a REWARDED AdController
 * with the rewarded creative keys, loads the rewarded config and passes the ad object to
 * initAdInstance. loadAdInstance wraps the ad in a RewardedAdData session. Load and display events
 * go to actionRunner through invokeCallback as AdActionRequests named after the callback. On load,
 * the result callback reports DO_NOT_WAIT verification with reason AD_VALIDATED_ON_DISPLAY.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class IronSourceRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    adNetworkParams = adNetworkParams,
    adController = buildAdController(adNetworkParams),
    useJsonAd = false
) {
    /**
     * Nullable because loadConfig uses a safe cast; with no matching config, invokeCallback falls
     * back to an md of 0.
     */
    private var rewardedConfig: IronSourceRewardedConfig? = null

    init {
        loadConfig()
        initAdInstance(adNetworkParams.getAdObject(), adNetworkParams.getMediatorExtraData(), null, null)
    }

    companion object {
        fun buildAdController(adNetworkParams: AdNetworkParams): AdController = AdController(
            FeaturesParams(
                dataSources = adNetworkParams.getEventBus(),
                scope = adNetworkParams.getCoroutineScope(),
                adSdk = AdSdk.IRONSOURCE,
                baseCreativeKeys = RewardedKeys.getCreativeKeys(),
                adFormat = AdFormat.REWARDED,
                clientAdSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adUnitId = adNetworkParams.getMediatorExtraData().getAdUnitId(),
                customAdMobExtraParamsRemover = AdMobRequestOptions()
            )
        )
    }

    private fun loadConfig() {
        rewardedConfig = ConfigManager.getInstance()
            .getConfig(AdSdk.IRONSOURCE, AdFormat.REWARDED) as? IronSourceRewardedConfig
    }

    /**
     * The base handling runs first; a null activity sends no request.
     */
    override fun onDisplayed(parent: Activity?) {
        super.onDisplayed(parent)
        if (parent != null) {
            invokeCallback(parent, "onAdDisplayed")
        }
    }

    /**
     * Re-reads the config, so later requests pick up the current rewarded details.
     */
    override fun reloadConfig() {
        loadConfig()
    }

    /**
     * Fixed answer for this adapter; it does not depend on the loaded ad.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The base class handles the load before the request is built; errors while building or
     * queuing it are logged, not thrown. The report lambda ignores its WebView argument and
     * extracts session content only when it runs.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            try {
                invokeCallback(it, "onAdLoaded") { _ ->
                    getAdParams().getVerificationReporter()?.report(
                        EventBridgeParams(
                            adFormat = AdFormat.REWARDED,
                            adUnitId = getAdParams().getMediatorExtraData().getAdUnitId(),
                            publisherAdView = getAdParams().getMediatorExtraData().getPublisherAdView(),
                            sourceType = AdSdk.IRONSOURCE,
                            adParserBase = session?.extractContent(null),
                            ahListener = getAdParams().getAhListener(),
                            doNotWaitSpecial = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
                        )
                    )
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

    }

    @Suppress("DuplicatedCode")
    override fun loadAdInstance(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A failed construction is logged and leaves the previous session value.
        try {
            session = RewardedAdData(
                rawAdSdkObject = adView,
                adNetworkView = getAdNetworkView(),
                mediatorExtraData = mediatorExtraData,
                rewardMonetizationListener = getRewardMonetizationListener(),
                adContentExtractor = getAdParams().getAdContentExtractor() as? AdExtractor<*>,
                config = getAdParams().getAdConfig()
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * session!! is evaluated only when rewardedConfig and its rewarded details are non-null, so a
     * missing session throws only then; with no config, md is 0. resultCallback is passed last,
     * positionally.
     */
    private fun invokeCallback(
        nullableAd: Any,
        callback: String,
        resultCallback: ((WebView) -> Unit)? = null
    ) {
        actionRunner.execute(
            AdActionRequest(
                scope = getAdParams().getCoroutineScope(),
                playerType = PlayerType.IRONSOURCE_REWARDED_WEBVIEW,
                adObject = nullableAd,
                md = rewardedConfig?.getRewardedDetails()?.getActualMd(
                    session!!.getMediatorAdSdk(),
                    AdFormat.REWARDED
                ) ?: 0,
                impressionTracker = adTracker,
                clazz = IronSourceRewardedAdapter::class.java,
                callback = callback,
                eventBus = adSession?.getEventTracker(),
                resultCallback
            )
        )
    }
}
