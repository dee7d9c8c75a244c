/*
 * Finds the interstitial object to verify, choosing by mediator. ADMOB and GAM search for one of
 * two adapter classes, and MAX searches for a video handler. IRONSOURCE and LEVELPLAY look for a
 * CampaignEx, then for a handler reached through the mediation adapter's placement maps. Each
 * search first checks that its target class can be loaded. Handlers taken from a placement map are
 * cached in AdObjectHolder's extras under the placement id, and resolveAdObject reads that cache
 * before any reflection.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler

class MintegralInterstitialAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams() = adNetworkParams

    /**
     * Order: the cached extras for this placement id, then the raw object if either class is
     * missing, then reflection over the adapter found.
     */
    private fun resolveAdObject(ad: Any?): Any? {
        val resolvedObject: Any? =
            AdObjectHolder.getExtras()?.get(adNetworkParams.getMediatorExtraData().getPlacementId())
        if (resolvedObject != null) return resolvedObject

        if (!ClassUtils.hasClass("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler") ||
            !ClassUtils.hasClass("com.ironsource.mediationsdk.AbstractAdapter")
        ) {
            // Without either class, the given object comes back unchanged, even when null.
            return ad
        }
        if (ad == null) return null
        // Searches up to depth 4; when no adapter matches, the lookup ends with null.
        val reflectionResult =
            ObjectSearch.findAdapter(ad, "Mintegral", 4)
                ?: return null
        val dataMap = ReflectUtils.getFieldValue(
            target = reflectionResult.getTarget(),
            fieldName = "mInterstitialPlacementIdToHandler",
            depth = 4,
            expectedType = Map::class.java
        ) as? Map<*,*>
        // When the interstitial map can't be read, the rewarded-video map is tried.
        if (dataMap == null) {
            return findRewardedAdapter(reflectionResult)
        }
        // An empty map skips to the rewarded map. findFirstHandler falls back to the params' ad
        // object, so the rewarded lookup runs only when that is null too.
        return dataMap.takeIf { it.isNotEmpty() }?.let { findFirstHandler(it) }
            ?: findRewardedAdapter(reflectionResult)
            ?: findRewardedAdapter(reflectionResult)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorExtraData().getMediatorSdk()) {
            AdSdk.ADMOB, AdSdk.GAM -> buildAdmobInterstitial()
            AdSdk.MAX -> buildMbridgeHandler()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getLevelPlayObject()
            else -> adNetworkParams.getAdObject()
        }
    }

    override fun reportNativeAd() = MintegralInterstitialExtractor(adNetworkParams)

    override fun createSettings() = null

    private fun buildAdmobInterstitial(): Any? {
        return when {
            // The custom adapter class is tried before the mediation class, with fixed search
            // depths of 6 and 9.
            ClassUtils.hasClass("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative") ->
                ObjectSearch.findOfType(
                    PlayerType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MBridgeCustomAdapterInterstitialVideoNative::class.java,
                    adNetworkParams.getAdObject(),
                    6
                )

            ClassUtils.hasClass("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd") ->
                ObjectSearch.findOfType(
                    PlayerType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MintegralInterstitialAd::class.java,
                    adNetworkParams.getAdObject(),
                    9
                )

            else -> {
                null
            }
        }
    }

    private fun buildMbridgeHandler(): Any? {
        // The search depth comes from the handler details of the config, so a missing config
        // throws here.
        return if (ClassUtils.hasClass("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
            ObjectSearch.findOfType(
                PlayerType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                MBInterstitialVideoHandler::class.java,
                adNetworkParams.getAdObject(),
                getMintegralConfig().getHandlerDetails().getMd()
            )
        } else {
            null
        }
    }

    private fun getLevelPlayObject(): Any? {
        // A CampaignEx found in the ad object wins; otherwise the mediation object goes through
        // resolveAdObject.
        return getCampaignEx() ?: resolveAdObject(MediationObjectProvider.getMediationObject())
    }

    /**
     * Plain cast: a missing or differently typed config throws on the MAX and LEVELPLAY paths.
     */
    private fun getMintegralConfig(): MintegralInterstitialConfig {
        return ConfigManager.getInstance()
            .getConfig(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL) as MintegralInterstitialConfig
    }

    private fun getCampaignEx(): CampaignEx? {
        return if (ClassUtils.hasClass("com.mbridge.msdk.foundation.entity.CampaignEx")) {
            // Depth comes from the campaign details' md, or 14 when they are absent.
            ObjectSearch.findOfType(
                PlayerType.MINTEGRAL_INTERSTITIAL_LEVELPLAY_OBJECT,
                CampaignEx::class.java,
                adNetworkParams.getAdObject(),
                getMintegralConfig().getCampaignDetails()?.md ?: 14
            )
        } else {
            null
        }
    }

    /**
     * Takes the entry for the current placement id, not the first entry of the map. E.g. id "p1"
     * mapped to handler H stores extras {"p1": H} and returns H. With no id or no entry, the
     * params' ad object is returned.
     */
    private fun findFirstHandler(dataMap: Map<*, *>): Any? {
        // Cache the handler stored under the current key so later lookups skip reflection
        val firstObject = adNetworkParams.getMediatorExtraData().getPlacementId()?.let { firstKey ->
            dataMap[firstKey]?.let { firstValue ->
                AdObjectHolder.setExtras(mutableMapOf<String, Any>(firstKey to firstValue))
                firstValue
            }
        }
        return firstObject ?: adNetworkParams.getAdObject()
    }

    /**
     * Same lookup over the rewarded-video placement map, read at depth 0; null when that field
     * can't be read as a Map.
     */
    private fun findRewardedAdapter(reflectionResult: RemoteSearchResult<AbstractAdapter>): Any? {
        val dataMap = ReflectUtils.getFieldValue(
            target = reflectionResult.getTarget(),
            fieldName = "mRewardedVideoPlacementIdToSmashListener",
            depth = 0,
            expectedType = Map::class.java
        ) as? Map<*, *>
        return dataMap?.let { findFirstHandler(dataMap) }
    }

}
