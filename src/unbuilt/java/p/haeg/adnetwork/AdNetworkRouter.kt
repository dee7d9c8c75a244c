/*
 * Turns a mediator's ad into an ad network adapter, or into a native ad result, chosen first by ad
 * format and then by mediator SDK. For GAM, createRequest builds request metadata and one or more
 * metadata resolvers turn it into a response that creates the adapter. For ADMOB and MAX, an
 * adapter is built directly, but only when the mediator's adapter class name matches a name in the
 * player config. A failure from any resolver is passed up at once as UANResult.failure, while
 * unsupported combinations yield success(null). resolveNative follows the same pattern for native
 * ads, with params built by buildParams.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.features.uan.UANResult
import java.lang.ref.WeakReference

object AdNetworkRouter {

    /**
     * The result is a failure only when a resolver reports one; an unmatched format such as NATIVE
     * returns success(null) straight away, so native ads must go through resolveNative. When an
     * adapter is found, its own params are updated with its network SDK before it is returned.
     */
    fun resolveForFormat(adFormat: AdFormat, adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter2?> {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        // Each resolver's onFailure returns from this whole method, so a failure skips the network
        // SDK step below.
        val wrapper: AdNetworkAdapter2? = when (adFormat) {
            AdFormat.BANNER -> resolveBanner(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.INTERSTITIAL -> resolveInterstitial(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.REWARDED -> resolveRewarded(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.REWARDED_INTERSTITIAL -> resolveRewardedInterstitial(mediatorExtraData.mediatorSdk, adNetworkParams)
            else -> return UANResult.success(null)
        }
            .onFailure { return UANResult.failure(it) }
            .getOrNull()
        // A null adapter leaves mediatorExtraData unchanged, because there is no network SDK to
        // record.
        if (wrapper != null) {
            wrapper.getAdNetworkParams()
                .mediatorExtraData
                .setNetworkSdk(wrapper.getAdSdk())
        }
        return UANResult.success(wrapper)
    }

    /**
     * GAM tries several resolvers in turn, ADMOB and MAX build Prebid or MAX banner adapters, and
     * any other mediator gets null.
     */
    private fun resolveBanner(adSdk: AdSdk, adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter2?> {
        return when (adSdk) {
            AdSdk.GAM -> {
                var adMetaData: AdResponse?
                var adapter: AdNetworkAdapter2? = null
                // All three resolvers share one request meta tagged GAM_BANNER_JSON, which
                // createRequest builds once.
                val adRequestMeta = createRequest(PlayerType.GAM_BANNER_JSON, adNetworkParams)
                // The order matters: Prebid native is tried first, then the plain request runner,
                // then the native request. A null result moves on to the next one, and if all
                // three give null the result is success(null).
                val requestsList: List<MetaDataResolver> = listOf(
                    PrebidNativeRequest(adNetworkParams),
                    AdRequestRunner(adNetworkParams),
                    NativeAdRequest(adNetworkParams)
                )
                // The first request that yields an adapter wins
                for (singleAdRequestExecutor in requestsList) {
                    // A failure here returns from resolveBanner at once, so later resolvers are
                    // not tried even if one of them could succeed.
                    adMetaData = singleAdRequestExecutor.resolveMetaData(adRequestMeta)
                        .onFailure { return UANResult.failure(it) }
                        .getOrNull()
                    adapter = adMetaData?.createAdapter(adNetworkParams)
                    if (adapter != null) break
                }
                UANResult.success(adapter)
            }
            AdSdk.ADMOB -> {
                // The check is done against the adapter class name in params. If it does not match
                // the ADMOB banner config, the result is null and no adapter is built.
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.BANNER)) {
                    UANResult.success(
                        PrebidBannerAdapter(
                            adNetworkParams, PrebidVastConfig(
                                PlayerType.PREBID_ADMOB_BANNER_MRAID_WEBVIEW
                            )
                        )
                    )
                } else UANResult.success(null)
            }
            AdSdk.MAX -> {
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.BANNER)) {
                    // The branch is chosen by the network SDK already recorded for the ad. AMAZON
                    // gets the MAX banner adapter, and every other value, including null, gets the
                    // Prebid MRAID webview adapter.
                    when (adNetworkParams.mediatorExtraData.networkSdk) {
                        AdSdk.AMAZON -> {
                            UANResult.success(MaxBannerAdapter(adNetworkParams))
                        }
                        else -> {
                            UANResult.success(
                                PrebidBannerAdapter(
                                    adNetworkParams, PrebidVastConfig(
                                        PlayerType.PREBID_MAX_BANNER_MRAID_WEBVIEW
                                    )
                                )
                            )
                        }
                    }
                } else UANResult.success(null)
            }
            else -> {
                // This is reached for any mediator other than GAM, ADMOB or MAX.
                onUnsupportedFormat(AdFormat.BANNER)
                UANResult.success(null)
            }
        }
    }

    /**
     * GAM runs only the plain request runner. ADMOB and MAX take the same path through
     * PrebidAdmobRequest, each gated by its own config check.
     */
    private fun resolveInterstitial(
        adSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): UANResult<AdNetworkAdapter2?> {
        return when (adSdk) {
            AdSdk.GAM -> {
                val adRequestMeta = createRequest(PlayerType.GAM_INTERSTITIAL_JSON, adNetworkParams)
                val adMetaData = AdRequestRunner(adNetworkParams).resolveMetaData(adRequestMeta)
                    .onFailure { return UANResult.failure(it) }
                    .getOrNull()
                UANResult.success(adMetaData?.createAdapter(adNetworkParams))
            }
            AdSdk.ADMOB -> {
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.INTERSTITIAL)) {
                    UANResult.success(PrebidAdmobRequest().createAdapter(adNetworkParams))
                } else UANResult.success(null)
            }
            AdSdk.MAX -> {
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.INTERSTITIAL)) {
                    UANResult.success(PrebidAdmobRequest().createAdapter(adNetworkParams))
                } else UANResult.success(null)
            }
            else -> {
                onUnsupportedFormat(AdFormat.INTERSTITIAL)
                UANResult.success(null)
            }
        }
    }

    /**
     * ADMOB and MAX each get a Prebid rewarded adapter configured with three player types for
     * their own SDK: webview, dialog and ExoPlayer.
     */
    private fun resolveRewarded(adSdk: AdSdk, adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter2?> {
        return when (adSdk) {
            AdSdk.GAM -> {
                val adRequestMeta = createRequest(PlayerType.GAM_REWARDED_JSON, adNetworkParams)
                UANResult.success(
                    AdRequestRunner(
                        adNetworkParams
                    ).resolveMetaData(adRequestMeta)
                        .onFailure { return UANResult.failure(it) }
                        .getOrNull()
                        ?.createAdapter(adNetworkParams)
                )
            }
            AdSdk.ADMOB -> {
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.REWARDED)) {
                    UANResult.success(
                        PrebidRewardedAdapter(
                            adNetworkParams, PrebidVastConfig(
                                PlayerType.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                                PlayerType.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                                PlayerType.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                            )
                        )
                    )
                } else UANResult.success(null)
            }
            AdSdk.MAX -> {
                if (isAdapterAvailable(adNetworkParams.adapterName, adSdk, AdFormat.REWARDED)) {
                    UANResult.success(
                        PrebidRewardedAdapter(
                            adNetworkParams, PrebidVastConfig(
                                PlayerType.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                                PlayerType.PREBID_MAX_REWARDED_VAST_DIALOG,
                                PlayerType.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                            )
                        )
                    )
                } else UANResult.success(null)
            }
            else -> {
                onUnsupportedFormat(AdFormat.REWARDED)
                UANResult.success(null)
            }
        }
    }

    /**
     * Only GAM is handled for this format, so ADMOB and MAX fall into the unsupported branch.
     */
    private fun resolveRewardedInterstitial(
        adSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): UANResult<AdNetworkAdapter2?> {
        return when (adSdk) {
            AdSdk.GAM -> {
                val adRequestMeta = createRequest(PlayerType.GAM_REWARDED_INTERSTITIAL_JSON, adNetworkParams)
                UANResult.success(
                    AdRequestRunner(
                        adNetworkParams
                    ).resolveMetaData(adRequestMeta)
                        .onFailure { return UANResult.failure(it) }
                        .getOrNull()
                        ?.createAdapter(adNetworkParams)
                )
            }
            else -> {
                onUnsupportedFormat(AdFormat.REWARDED_INTERSTITIAL)
                UANResult.success(null)
            }
        }
    }


    /**
     * Each call creates a fresh AdNetworkInfo and a new EventBus on the app coroutine scope. Two
     * calls with the same arguments therefore give params that share no info or bus.
     */
    fun buildParams(mediatorExtraData: MediatorExtraData, ad: Any?, inAppBidding: InAppBidding?): AdNetworkParams {
        return AdNetworkParams(
            AdNetworkInfo(),
            mediatorExtraData,
            ad,
            EventBus(CoroutineScopeHolder.getAppCoroutineScope()),
            inAppBidding = inAppBidding
        )
    }


    /**
     * A null inAppBidding returns success(null) before the mediator is even checked. Availability
     * here uses adNetworkClassName rather than a class name taken from params.
     */
    fun resolveNative(
        mediatorExtraData: MediatorExtraData,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adNetworkClassName: String?,
        nativeFormat: AdType2
    ): UANResult<AdResult3?> {
        if (inAppBidding == null) {
            return UANResult.success(null)
        }
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> {
                val adapter = buildParams(mediatorExtraData, ad, inAppBidding)
                // No request meta is passed for native ads; the runner works only from the params
                // built just above.
                val adMetaData = AdRequestRunner(adapter).resolveMetaData(null)
                    .onFailure { return UANResult.failure(it) }
                    .getOrNull()
                // A response of any other type, or a null one, ends as success(null).
                val nativeAdResponse = adMetaData as? NativeAdResponse
                UANResult.success(
                    nativeAdResponse?.getNativeAdBuilder()?.build(
                        ad,
                        inAppBidding,
                        mediatorExtraData,
                        nativeFormat,
                        nativeAdResponse.getResponseData()
                    )
                )
            }

            AdSdk.ADMOB -> {
                // The AdResult3 reads the Prebid cache id with PrebidCacheIdReader from a separate
                // params object built by buildParams.
                if (isAdapterAvailable(adNetworkClassName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    UANResult.success(
                        AdResult3(
                            NativeAdFactory(), NativeAdConfig2(
                                inAppBidding,
                                adView = null,
                                wrapperExtractor = PrebidCacheIdReader(
                                    buildParams(mediatorExtraData, ad, inAppBidding),
                                    PlayerType.PREBID_ADMOB_NATIVE_STRING_UUID
                                ),
                                mediatorExtraData = mediatorExtraData,
                                adFormat = nativeFormat,
                                iAdNetworkConfig = null
                            )
                        )
                    )
                } else UANResult.success(null)
            }

            AdSdk.MAX -> {
                if (isAdapterAvailable(adNetworkClassName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    UANResult.success(
                        AdResult3(
                            NativeAdFactory(),
                            NativeAdConfig2(
                                inAppBidding,
                                adView = null,
                                wrapperExtractor = PrebidCacheIdReader(
                                    buildParams(mediatorExtraData, ad, inAppBidding),
                                    PlayerType.PREBID_MAX_NATIVE_STRING_UUID
                                ),
                                mediatorExtraData = mediatorExtraData,
                                adFormat = nativeFormat,
                                iAdNetworkConfig = null
                            )
                        )
                    )
                } else UANResult.success(null)
            }
            else -> {
                onUnsupportedFormat(AdFormat.NATIVE)
                UANResult.success(null)
            }
        }
    }

    /**
     * A match is a substring test. For example, the class name a.b.MaxAdapterX matches the listed
     * name MaxAdapter. A null class name, a missing config, or a config of another type gives
     * false.
     */
    private fun isAdapterAvailable(
        className: String?,
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        return if (className != null) {
            val configSource = ConfigManager.getInstance().getConfig(mediationSdk, adFormat) as? PlayerConfigSource
            configSource?.playbackParams?.adapterNames?.find { className.contains(it) }?.let {
                true
            } ?: false
        } else false
    }

    /**
     * The config is always fetched for GAM, whatever the mediator. The format comes from
     * mediatorExtraData, not from the resolver that called.
     */
    private fun createRequest(refId: PlayerType, adNetworkParams: AdNetworkParams): AdRequestMeta {
        val format = adNetworkParams.mediatorExtraData.adFormat
        val gamConfig = ConfigManager.getInstance().getConfig(AdSdk.GAM, format) as? GamAdConfig
        return AdRequestMeta(
            gamConfig, adNetworkParams.mediatorExtraData.mediatorSdk, format, refId
        ).apply {
            // The ad is held only weakly, so the request meta does not keep the ad alive.
            setAdReference(WeakReference(adNetworkParams.ad))
        }
    }

    // Mediators without support for the format are left without an adapter
    private fun onUnsupportedFormat(adFormat: AdFormat) {
    }
}
