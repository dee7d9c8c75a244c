/*
 * Picks and builds the ad-network adapter for a mediated ad. resolveAdapter first settles which
 * AdSdk is behind the ad: the one already stored, else one derived from mediation data and remote
 * config through resolveMediatedSdk, findMappedSdk and isSdkBlocked, else one matched by adapter
 * name among registered protocols. It writes that SDK back into the params. createSupportedAdapter
 * then dispatches on ad format to a per-format builder, which tries the UAN factory first and
 * otherwise picks a legacy adapter by SDK, returning a UANResult. The object holds no state;
 * configuration and protocols are read from AdSdkRegistry and ConfigManager on each call.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.mibefen.sdk.engine.features.uan.UANResult
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Factory for creating [AdNetworkAdapter] instances.
 *
 * UAN-first flow: when UAN is enabled, the factory first asks UAN for a
 * value. If UAN provides a value, it is used directly. If UAN returns neither
 * a value nor a failure, the factory falls back to the legacy adapter for that
 * format. If UAN returns a failure reason, that reason is propagated instead
 * of falling back.
 */
object AdNetworkFactory {

    /**
     * Resolves the [AdNetworkAdapter] for the given [adNetworkParams].
     *
     * Resolution order:
     * 1. If the SDK is already known ([MediatorExtraData.adNetworkSdk] != NONE), use it.
     * 2. Otherwise resolve it from mediation via [resolveMediatedSdk].
     * 3. If still unknown, fall back to the adapter-name registry
     *    ([findSdkByAdapterName]).
     *
     * The resolved SDK is written back to [MediatorExtraData.adNetworkSdk].
     */
    fun resolveAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        // The mediation lookup runs only when no SDK is stored yet; a stored SDK is taken as is,
        // without the integration-error, config or format checks done in resolveMediatedSdk.
        val adNetwork = if (adNetworkParams.mediatorExtraData.adNetworkSdk == AdSdk.NONE) {
            // The mediator's ad unit id goes in as adUnitId, while the params' own adUnitId
            // becomes the adapter description that the mapping and config lookups match against.
            resolveMediatedSdk(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.mediatorAdUnitId,
                adNetworkParams.mediatorExtraData.isBidding,
                adNetworkParams.adUnitId,
                adNetworkParams.mediatorExtraData.adFormat
            )
        } else {
            adNetworkParams.mediatorExtraData.adNetworkSdk
        }
        // A null from resolveMediatedSdk (integration error, blocked or unknown SDK, or one
        // lacking the format) leads to the adapter-name fallback; if that also finds nothing, the
        // method returns before writing to the params, so adNetworkSdk stays NONE.
        val resolvedAdNetwork = if ((adNetwork == null || adNetwork == AdSdk.NONE)) {
            val hasManifestMetadata = AdSdkRegistry.getAdNetworkProtocols().isNotEmpty()
            val metadataSdk = if (hasManifestMetadata) {
                // adUnitId is used as the adapter name here, and a match is only accepted when its
                // adapter status is COMPLETE.
                findSdkByAdapterName(
                    adapterName = adNetworkParams.adUnitId,
                    adFormat = adNetworkParams.mediatorExtraData.adFormat
                )
            } else {
                null
            }
            if (metadataSdk != null) {
                metadataSdk
            } else {
                return null
            }
        } else {
            adNetwork
        }

        // This must happen before building, because createSupportedAdapter and the legacy branch
        // of every builder read adNetworkSdk from the params rather than taking it as an argument.
        adNetworkParams.mediatorExtraData.adNetworkSdk = resolvedAdNetwork

        return createSupportedAdapter(adNetworkParams)
    }

    /**
     * Creates the appropriate [AdNetworkAdapter] for the given format and SDK.
     *
     * A failure reason returned for the format is reported.
     *
     * @return null if the format is unsupported, no adapter was created or an exception occurs
     */
    fun createSupportedAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        return try {
            // An unsupported format is reported with the mediator and network ids and yields null
            // without calling any builder.
            if (!AdFormat.isSupported(adNetworkParams.mediatorExtraData.adFormat)) {
                val reason = UANFailureReason.UNSUPPORTED_ADFORMAT
                FailureReporter.report(
                    reason = reason,
                    description = reason.getDescription(adNetworkParams.mediatorExtraData.adFormat.toString()),
                    adSDK = adNetworkParams.mediatorExtraData.mediatorSdk.id,
                    moduleAdSdkId = adNetworkParams.mediatorExtraData.adNetworkSdk.id
                )
                return null
            }
            // A supported format outside these five returns null with no report.
            val adapterResult = when (adNetworkParams.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(adNetworkParams)
                AdFormat.NATIVE -> createNativeResult(adNetworkParams)
                else -> return null
            }
            // A failure reason from a builder, UAN or legacy, is reported with text from
            // buildFailureDescription. For example, a banner requested for an SDK with no banner
            // branch gives UNSUPPORTED_ADNETWORK. The method then still returns whatever value the
            // result holds.
            adapterResult.uanReasonOrNull()?.let { reason ->
                val adNetwork = adNetworkParams.mediatorExtraData.adNetworkSdk
                val adFormat = adNetworkParams.mediatorExtraData.adFormat
                FailureReporter.report(
                    reason = reason,
                    description = buildFailureDescription(reason, adNetwork, adFormat),
                    adFormat = adFormat.id,
                    adSDK = adNetworkParams.mediatorExtraData.mediatorSdk.id,
                    moduleAdSdkId = adNetwork.id
                )
            }
            adapterResult.getOrNull()
        } catch (e: Exception) {
            // Any Exception from the format check, the builders or an adapter constructor is
            // logged and sent as a DEBUG event with its stack trace, and the method yields null
            // instead of letting it propagate.
            ErrorLogger.logError(e)
            AdEventReporter.reportEvent(LogCategory.DEBUG, "Exception while getting specific ad provider"
                + "\n${ClassUtils.stackTraceOf(e)}")
            null
        }
    }

    /**
     * With UAN enabled, a UAN failure reason is returned at once, and a UAN adapter is returned
     * wrapped in WrappedAdNetworkAdapter. Only when UAN gives neither does the legacy branch on
     * adNetworkSdk run, and an SDK without a banner branch yields a failure of
     * UNSUPPORTED_ADNETWORK.
     */
    fun createBannerAdapter(adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter?> {
        // ── UAN path ────────────────────────────────────────────────────────
        if (adNetworkParams.isUanEnabled) {
            // map wraps only a non-null adapter; a null value stays null, so the value check below
            // still sees nothing and control falls through to the legacy path.
            val uanResult = UanNetworkFactory.createAdapter(AdFormat.BANNER, adNetworkParams)
                .map { it?.let { adapter -> WrappedAdNetworkAdapter(adapter) } }
            // The reason is looked at before the value, so a UAN failure returns here and the
            // legacy path is not tried after it.
            uanResult.uanReasonOrNull()?.let { return UANResult.failure(it) }
            uanResult.getOrNull()?.let { return UANResult.success(it) }
        }

        // ── Legacy path ─────────────────────────────────────────────────────
        val adNetwork: AdSdk = adNetworkParams.mediatorExtraData.adNetworkSdk
        // Some branches wrap the adapter in WrappedAdNetworkAdapter and others return it directly;
        // two SDK constants further down share one adapter class.
        val adapter = when (adNetwork) {
            AdSdk.ADMOB -> AdMobBannerAdapter(adNetworkParams)

            AdSdk.ADCOLONY -> WrappedAdNetworkAdapter(AdColonyBannerAdapter(adNetworkParams))

            AdSdk.APPLOVIN -> AppLovinBannerAdapter(adNetworkParams)

            AdSdk.AMAZON -> AmazonBannerAdapter(adNetworkParams)

            AdSdk.CHARTBOOST -> ChartboostBannerAdapter(adNetworkParams)

            AdSdk.FACEBOOK -> FacebookBannerAdapter(adNetworkParams)

            AdSdk.FYBER -> FyberBannerAdapter(adNetworkParams)

            AdSdk.GAM -> GamBannerAdapter(adNetworkParams)

            AdSdk.INMOBI -> InMobiBannerAdapter(adNetworkParams)

            AdSdk.IRONSOURCE -> IronSourceBannerAdapter(adNetworkParams)

            AdSdk.MINTEGRAL -> MintegralBannerAdapter(adNetworkParams)

            AdSdk.PREBID -> WrappedAdNetworkAdapter(PrebidBannerFactory().create(adNetworkParams))

            AdSdk.PREBID_LIFE360 -> AdQualityBannerAdapter(adNetworkParams)

            AdSdk.VUNGLE -> VungleBannerAdapter(adNetworkParams)

            AdSdk.PANGLE -> PangleBannerAdapter(adNetworkParams)

            AdSdk.BIGO_ADS -> BigoBannerAdapter(adNetworkParams)

            AdSdk.YANDEX -> YandexBannerAdapter(adNetworkParams)

            AdSdk.MYTARGET -> MyTargetBannerAdapter(adNetworkParams)

            AdSdk.BID_MACHINE -> BidMachineBannerAdapter(adNetworkParams)

            AdSdk.OPEN_WRAP_DFP,
            AdSdk.PUBMATIC -> OpenWrapBannerAdapter(adNetworkParams)

            AdSdk.VIBER_EXCHANGE -> ViberExchangeBannerAdapter(adNetworkParams)

            AdSdk.VERVE -> VerveBannerAdapter(adNetworkParams)

            AdSdk.UNITY -> UnityBannerAdapter(adNetworkParams)

            AdSdk.MOLOCO -> MolocoBannerAdapter(adNetworkParams)

            AdSdk.GFP -> GfpBannerAdapter(adNetworkParams)

            else -> return UANResult.failure(UANFailureReason.UNSUPPORTED_ADNETWORK)
        }
        return UANResult.success(adapter)
    }

    /**
     * Follows the same UAN-then-legacy order as createBannerAdapter. The legacy SDK list differs
     * from the banner one, so an SDK can have a banner branch but no interstitial branch; such an
     * SDK fails here with UNSUPPORTED_ADNETWORK.
     */
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter?> {
        // ── UAN path ────────────────────────────────────────────────────────
        if (adNetworkParams.isUanEnabled) {
            val uanResult = UanNetworkFactory.createAdapter(AdFormat.INTERSTITIAL, adNetworkParams)
                .map { it?.let { adapter -> WrappedAdNetworkAdapter(adapter) } }
            uanResult.uanReasonOrNull()?.let { return UANResult.failure(it) }
            uanResult.getOrNull()?.let { return UANResult.success(it) }
        }

        // ── Legacy path ─────────────────────────────────────────────────────
        val adNetwork: AdSdk = adNetworkParams.mediatorExtraData.adNetworkSdk
        val adapter = when (adNetwork) {
            AdSdk.ADMOB -> AdMobInterstitialAdapter(adNetworkParams)

            AdSdk.ADCOLONY -> WrappedAdNetworkAdapter(AdColonyInterstitialAdapter(adNetworkParams))

            AdSdk.APPLOVIN -> AppLovinInterstitialAdapter(adNetworkParams)

            AdSdk.CHARTBOOST -> ChartboostInterstitialAdapter(adNetworkParams)

            AdSdk.FACEBOOK -> FacebookInterstitialAdapter(adNetworkParams)

            AdSdk.FYBER -> WrappedAdNetworkAdapter(FyberInterstitialFactory().create(adNetworkParams))

            AdSdk.GAM -> GamInterstitialAdapter(adNetworkParams)

            AdSdk.IRONSOURCE -> IronSourceInterstitialAdapter(adNetworkParams)

            AdSdk.INMOBI -> InMobiInterstitialAdapter(adNetworkParams)

            AdSdk.MINTEGRAL -> MintegralInterstitialAdapter(adNetworkParams)

            AdSdk.PREBID -> WrappedAdNetworkAdapter(PrebidInterstitialFactory().create(adNetworkParams))

            AdSdk.VUNGLE -> VungleInterstitialAdapter(adNetworkParams)

            AdSdk.PANGLE -> PangleInterstitialAdapter(adNetworkParams)

            AdSdk.BIGO_ADS -> BigoInterstitialAdapter(adNetworkParams)

            AdSdk.YANDEX -> YandexInterstitialNetwork(adNetworkParams)

            AdSdk.MYTARGET -> MyTargetInterstitialAdapter(adNetworkParams)

            AdSdk.BID_MACHINE -> BidMachineInterstitialAdapter(adNetworkParams)

            AdSdk.OPEN_WRAP_DFP,
            AdSdk.PUBMATIC -> OpenWrapInterstitialAdapter(adNetworkParams)

            AdSdk.UNITY -> MediationAdapter(adNetworkParams)

            AdSdk.MOLOCO -> MolocoInterstitialAdapter(adNetworkParams)

            else -> return UANResult.failure(UANFailureReason.UNSUPPORTED_ADNETWORK)
        }
        return UANResult.success(adapter)
    }

    /**
     * Follows the same flow for rewarded ads. The legacy branches cover the same SDK constants as
     * the interstitial builder, though several map to different adapter classes.
     */
    fun createRewardedAdapter(adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter?> {
        // ── UAN path ────────────────────────────────────────────────────────
        if (adNetworkParams.isUanEnabled) {
            val uanResult = UanNetworkFactory.createAdapter(AdFormat.REWARDED, adNetworkParams)
                .map { it?.let { adapter -> WrappedAdNetworkAdapter(adapter) } }
            uanResult.uanReasonOrNull()?.let { return UANResult.failure(it) }
            uanResult.getOrNull()?.let { return UANResult.success(it) }
        }

        // ── Legacy path ─────────────────────────────────────────────────────
        val adNetwork: AdSdk = adNetworkParams.mediatorExtraData.adNetworkSdk
        val adapter = when (adNetwork) {
            AdSdk.ADMOB -> AdMobRewardedAdapter(adNetworkParams)

            AdSdk.ADCOLONY -> WrappedAdNetworkAdapter(AdColonyRewardedAdapter(adNetworkParams))

            AdSdk.APPLOVIN -> AppLovinRewardedAdapter(adNetworkParams)

            AdSdk.CHARTBOOST -> ChartboostRewardedAdapter(adNetworkParams)

            AdSdk.FACEBOOK -> FacebookRewardedAdapter(adNetworkParams)

            AdSdk.FYBER -> LevelPlayAdHolder(adNetworkParams)

            AdSdk.GAM -> GamRewardedAdapter(adNetworkParams)

            AdSdk.IRONSOURCE -> IronSourceRewardedAdapter(adNetworkParams)

            AdSdk.INMOBI -> InMobiRewardedAdapter(adNetworkParams)

            AdSdk.MINTEGRAL -> MintegralRewardedAdapter(adNetworkParams)

            AdSdk.PREBID -> WrappedAdNetworkAdapter(PrebidRewardedAdapter(adNetworkParams))

            AdSdk.VUNGLE -> VungleRewardedAdapter(adNetworkParams)

            AdSdk.PANGLE -> PangleRewardedAdapter(adNetworkParams)

            AdSdk.BIGO_ADS -> BigoRewardedAdapter(adNetworkParams)

            AdSdk.YANDEX -> YandexRewardedAdapter(adNetworkParams)

            AdSdk.MYTARGET -> MyTargetRewardedAdapter(adNetworkParams)

            AdSdk.BID_MACHINE -> BidMachineRewardedAdapter(adNetworkParams)

            AdSdk.OPEN_WRAP_DFP,
            AdSdk.PUBMATIC -> OpenWrapRewardedAdapter(adNetworkParams)

            AdSdk.UNITY -> UnityRewardedAdapter(adNetworkParams)

            AdSdk.MOLOCO -> MolocoRewardedAdapter(adNetworkParams)

            else -> return UANResult.failure(UANFailureReason.UNSUPPORTED_ADNETWORK)
        }
        return UANResult.success(adapter)
    }

    fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter?> {
        if (adNetworkParams.isUanEnabled) {
            val uanResult = UanNetworkFactory.createAdapter(AdFormat.REWARDED_INTERSTITIAL, adNetworkParams)
                .map { it?.let { adapter -> WrappedAdNetworkAdapter(adapter) } }
            uanResult.uanReasonOrNull()?.let { return UANResult.failure(it) }
            uanResult.getOrNull()?.let { return UANResult.success(it) }
        }

        val adNetwork = adNetworkParams.mediatorExtraData.adNetworkSdk
        // Without a UAN adapter, only two SDKs have a rewarded-interstitial adapter, both wrapped
        // in WrappedAdNetworkAdapter; every other SDK gets UNSUPPORTED_ADNETWORK.
        val adapter = when (adNetwork) {
            AdSdk.ADMOB -> WrappedAdNetworkAdapter(AdMobRewardedInterstitialAdapter(adNetworkParams))
            AdSdk.GAM -> WrappedAdNetworkAdapter(GamRewardedInterstitialAdapter(adNetworkParams))
            else -> return UANResult.failure(UANFailureReason.UNSUPPORTED_ADNETWORK)
        }
        return UANResult.success(adapter)
    }

    /**
     * Native ads use a different UAN call. requestNativeAd returns a NativeRequest, which is
     * wrapped in a NativeAdNetworkHolder together with the params instead of in
     * WrappedAdNetworkAdapter.
     */
    fun createNativeResult(adNetworkParams: AdNetworkParams): UANResult<AdNetworkAdapter?> {
        // ── UAN path ────────────────────────────────────────────────────────
        if (adNetworkParams.isUanEnabled) {
            val uanResult = requestNativeAd(adNetworkParams)
                .map { it?.let { nativeRequest -> NativeAdNetworkHolder(adNetworkParams, nativeRequest) } }
            uanResult.uanReasonOrNull()?.let { return UANResult.failure(it) }
            uanResult.getOrNull()?.let { return UANResult.success(it) }
        }

        // ── Legacy path ─────────────────────────────────────────────────────
        val adObject = adNetworkParams.adObject
        val extraData = adNetworkParams.mediatorExtraData
        val adNetwork = extraData.adNetworkSdk
        // Native adapters are selected by the ordinal of the ad network SDK
        val adapter = when (adNetwork.ordinal) {
            // Because cases match the position of AdSdk constants in their declaration, adding,
            // removing or reordering constants in that enum changes which adapter each SDK gets
            // here. The other builders match constants by name.
            3, 33 -> createUnifiedNativeAdapter(adNetworkParams)

            // The config provider is built only when the params carry an ad object; with none, the
            // request gets a null provider.
            6 -> NativeAdNetworkHolder(
                adNetworkParams,
                NativeRequest(
                    sdkComponentsProvider = AdMobNativeFactory(),
                    nativeConfigProvider = if (adObject != null) NativeAdInfo(
                        nativeAd = adObject,
                        extraData = extraData
                    ) else null
                )
            )

            // This request's config comes only from the extra data, never from the ad object.
            29 -> NativeAdNetworkHolder(
                adNetworkParams = adNetworkParams,
                nativeRequest = NativeRequest(
                    sdkComponentsProvider = NativeAdJsonSerializer(),
                    nativeConfigProvider = NativeConfigProvider(extraData)
                )
            )

            40 -> InMobiNativeAdapter(adNetworkParams)

            // Here the ad object is passed on even when it is null.
            53 -> NativeAdNetworkHolder(
                adNetworkParams = adNetworkParams,
                nativeRequest = NativeRequest(
                    sdkComponentsProvider = NativeMetaFactory(),
                    nativeConfigProvider = NativeMetaInfo(adObject, extraData)
                )
            )

            57 -> MyTargetNativeNetwork(adNetworkParams)

            14 -> BidMachineNativeAdapter(adNetworkParams)

            88 -> VungleNativeAdapter(adNetworkParams)

            56 -> MolocoNativeAdapter(adNetworkParams)

            91 -> ViberNativeAdapter(adNetworkParams)

            65 -> TikTokNativeAdapter(adNetworkParams)

            15 -> BigoNativeAdapter(adNetworkParams)

            else -> return UANResult.failure(UANFailureReason.UNSUPPORTED_ADNETWORK)
        }
        return UANResult.success(adapter)
    }

    /**
     * GAM and ADMOB have identical logic for native ads so they are handled together;
     * the config provider depends on the type of the loaded ad object.
     */
    fun createUnifiedNativeAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val adObject = adNetworkParams.adObject
        val extraData = adNetworkParams.mediatorExtraData
        val adNetworkSdk = extraData.adNetworkSdk
        // The loaded object's type picks the config class and JSON key: NativeAd uses the unified
        // JSON key and NativeCustomFormatAd the custom-format JSON key. Anything else, including a
        // null ad object, uses the second unified JSON key. All three cases share the same object
        // and custom-object keys.
        val nativeConfigProvider = when (adObject) {
            is NativeAd -> UnifiedNativeAdInfo(
                adNetworkSdk,
                extraData,
                NativeDataKeys(
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            is NativeCustomFormatAd -> CustomFormatNativeAdInfo(
                adNetworkSdk,
                extraData,
                NativeDataKeys(
                    NativeDataKey.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            else -> UnifiedNativeAdInfo(
                adNetworkSdk,
                extraData,
                NativeDataKeys(
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_JSON_2,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    NativeDataKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
        }
        // Every case uses UnifiedNativeFactory, so the SDKs routed here differ only by the
        // adNetworkSdk handed to the config provider.
        return NativeAdNetworkHolder(adNetworkParams, NativeRequest(UnifiedNativeFactory(), nativeConfigProvider))
    }

    /**
     * Requests a native ad through UAN.
     */
    fun requestNativeAd(adNetworkParams: AdNetworkParams): UANResult<NativeRequest?> =
        UanNetworkFactory.requestNative(
            extraData = adNetworkParams.mediatorExtraData,
            adObject = adNetworkParams.adObject,
            isBidding = adNetworkParams.inAppBidding,
            adNetworkAdapterDescription = adNetworkParams.adUnitId,
            adFormat = AdType.NATIVE_AD,
        )

    /**
     * Checks whether the given [adSdk] is already listed in the config.
     */
    fun isConfiguredSdk(adSdk: AdSdk): Boolean =
        ClassUtils.contains(AdSdkRegistry.getConfiguration()?.supportedSdks, adSdk)

    /**
     * Resolves the ad network SDK behind a mediated ad.
     *
     * Returns null on an integration error, or when the resolved SDK is NONE or
     * does not support [adFormat]. Bidding ads keep [fromMediation].
     */
    fun resolveMediatedSdk(
        fromMediation: AdSdk,
        adUnitId: String?,
        isBidding: Boolean,
        adNetworkDesc: String,
        adFormat: AdFormat,
    ): AdSdk? {
        // Non-bidding ads replace this with a mapped or config-resolved SDK, or with NONE; either
        // way, the final format check at the end still applies.
        var adNetwork: AdSdk = fromMediation
        // An integration error stops resolution before any lookup. It is reported against the
        // mediator's SDK only, since no network SDK is known yet.
        if (AdSdkRegistry.hasIntegrationError()) {
            val reason = UANFailureReason.INTEGRATION_ERROR
            FailureReporter.report(
                reason = reason,
                description = reason.getDescription(),
                adFormat = adFormat.id,
                adSDK = fromMediation.id
            )
            return null
        }

        // Remote mappings take priority: the ConfigManager lookup runs only when findMappedSdk
        // returns null. A mapping that yields NONE skips that lookup, because the elvis operator
        // only catches null.
        if (!isBidding) {
            // Check remote SDK-change mapping first, then the locally cached config
            val resolved: AdSdk? = findMappedSdk(fromMediation, adNetworkDesc, adFormat)
                ?: ConfigManager.instance.resolveFromConfig(fromMediation, adNetworkDesc, adFormat)

            // NONE is treated like null here; both lead to the UNSUPPORTED_ADAPTER report below.
            if (resolved != null && resolved != AdSdk.NONE) {
                adNetwork = resolved
                // The ignore report fires when isSdkBlocked is true: no config at all, or
                // configured without format support. Such an SDK is reported and reset to NONE.
                if (isSdkBlocked(resolved, adFormat)) {
                    val reason = UANFailureReason.PUBLISHER_ADNETWORK_IGNORE
                    FailureReporter.report(
                        reason = reason,
                        description = reason.getDescription(resolved.displayName),
                        adFormat = adFormat.id,
                        adSDK = fromMediation.id,
                        moduleAdSdkId = resolved.id
                    )
                    adNetwork = AdSdk.NONE
                }
            } else {
                // Log unsupported adapter if no SDK could be resolved
                val reason = UANFailureReason.UNSUPPORTED_ADAPTER
                FailureReporter.report(
                    reason = reason,
                    description = reason.getDescription(adNetworkDesc),
                    adFormat = adFormat.id,
                    adSDK = fromMediation.id
                )
                adNetwork = AdSdk.NONE
            }
        }
        // The final gate uses ConfigManager's format check, not this object's
        // isSdkSupportingFormat. So a bidding ad whose mediator SDK lacks the format, or a
        // mediator SDK of NONE, also yields null.
        return if (adNetwork != AdSdk.NONE && ConfigManager.instance.isSdkSupportingFormat(adNetwork, adFormat)) {
            adNetwork
        } else {
            null
        }
    }

    /**
     * Checks config-based SDK-change mappings.
     *
     * If a mapping lists [adNetworkAdapterDesc] for [adFormat], returns the
     * mapped ad network SDK; [fromMediationSdk] is kept when both belong to the
     * AdMob family.
     */
    fun findMappedSdk(
        fromMediationSdk: AdSdk,
        adNetworkAdapterDesc: String,
        adFormat: AdFormat
    ): AdSdk? {
        // Each value is a per-format map of adapter names. The chain keeps SDKs whose list for
        // adFormat contains the description and takes the first in the map's iteration order, so
        // when several SDKs list the same name, the earliest entry wins.
        val map = AdSdkRegistry.getConfiguration()?.adapterNamesBySdk
            ?.filterValues { it.containsKey(adFormat) }
            ?.filter { adNetworkAdapterDesc in (it.value[adFormat] ?: listOf()) }
            ?.entries
            ?.firstOrNull()

        // For example, with the mediator reporting GAM and the description listed under ADMOB, GAM
        // is returned. If it is listed under any other SDK, that SDK is returned. If it is listed
        // nowhere, or no config is loaded, the result is null.
        return when {
            map == null -> null
            isAdMobFamily(fromMediationSdk) && isAdMobFamily(map.key) -> fromMediationSdk
            else -> map.key
        }
    }

    /**
     * Only these two constants count as one family, so no other pair keeps the mediator's SDK in
     * findMappedSdk.
     */
    fun isAdMobFamily(adSdk: AdSdk) =
        adSdk == AdSdk.ADMOB || adSdk == AdSdk.GAM

    /**
     * Returns true when no config is available, or when the SDK is configured
     * but [isSdkSupportingFormat] is false for [adFormat].
     */
    fun isSdkBlocked(
        adSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean = AdSdkRegistry.getConfiguration()?.let { config ->
        val isConfigured = isConfiguredSdk(adSdk)
        // Both checks read the configuration again. An SDK missing from supportedSdks is never
        // blocked here, even when it lacks the format, while a configured SDK without the format
        // is blocked.
        val isSupported = isSdkSupportingFormat(adSdk, adFormat)
        isConfigured && !isSupported
    } ?: true

    /**
     * Checks the config's adapter-name mapping for the given SDK and [adFormat].
     *
     * Returns false when no config is available.
     */
    fun isSdkSupportingFormat(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        // A map holds at most one entry per key, so this reduces to whether the format map stored
        // for adSdk contains adFormat.
        val config = AdSdkRegistry.getConfiguration()?.adapterNamesBySdk
        // Only entries keyed by adSdk are considered; the result is false when none of them lists
        // adFormat or no config is loaded.
        return config?.filter { it.key == adSdk }
            ?.values
            ?.any { it.containsKey(adFormat) }
            ?: false
    }

    /**
     * Finds the [AdSdk] whose registered protocol reports [adapterName] for
     * [adFormat], returning it only if its adapter status is complete, or null.
     */
    fun findSdkByAdapterName(
        adapterName: String,
        adFormat: AdFormat
    ): AdSdk? {
        // Protocols are keyed by SDK, and each reports its adapter name per format.
        if (AdSdkRegistry.getAdNetworkProtocols().isEmpty()) return null
        // Only the first protocol whose name matches is considered. If its status is not COMPLETE,
        // the result is null and later matching protocols are not tried.
        return AdSdkRegistry.getAdNetworkProtocols().entries.firstOrNull {
            it.value.adNetworkAdapterName(adFormat) == adapterName
        }?.key?.takeIf { adSdk ->
            Utils.VersionReader.getStatus(adSdk) == AdapterStatus.COMPLETE
        }
    }

    fun buildFailureDescription(reason: UANFailureReason, adNetwork: AdSdk, adFormat: AdFormat): String = when (reason) {
        // The version-mismatch text takes the installed adapter's version and minimum version from
        // VersionReader, with empty strings when the SDK has no adapter entry.
        UANFailureReason.VERSION_MISMATCH -> {
            val adapter: AdSdkAdapter? = Utils.VersionReader.adapters[adNetwork]
            reason.getDescription(adNetwork.displayName, adapter?.version ?: "", adapter?.minVersion ?: "")
        }

        // Only this reason names the format; every other reason names the SDK's display name.
        UANFailureReason.UNSUPPORTED_ADFORMAT -> reason.getDescription(adFormat.toString())
        else -> reason.getDescription(adNetwork.displayName)
    }
}
