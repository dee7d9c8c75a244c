/*
 * Finds the Chartboost banner object to track, with a search chosen by mediator SDK. AdMob looks
 * for a Chartboost Banner, GAM for a FrameLayout, and MAX uses ChartboostBannerHelper after
 * recording an extracted ad id. Other mediators get the raw ad object. Search depths come from the
 * Chartboost banner config, which bannerConfig fetches afresh on each access.
 */
package p.haeg.adnetwork

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.mediation.Adapter

internal class ChartboostBannerAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createSettings() = null

    override fun createAdHandler(): AdNetworkAdapter2 {
        return ChartboostAdNetworkFactory().createAdNetwork(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when(adNetworkParams.getMediatorData().getMediatorSdk()) {
            AdSdk.ADMOB -> chartboostBanner
            AdSdk.GAM -> gamBanner
            AdSdk.MAX -> fallbackAd
            else -> adNetworkParams.getAdObject()
        }
    }

    private val chartboostBanner: Any?
        get() {
        // The Banner class is referenced only after this check passes, and null is returned
        // otherwise. The ad object is searched directly first, then the Adapter value found under
        // CHARTBOOST_BANNER_ADMOB_DATA_OBJ, each with its own depth.
        if (ClassUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
            var view = ObjectSearch.findInstance(
                Banner::class.java,
                adNetworkParams.getAdObject(),
                bannerConfig.getBannerDetails().md
            ) ?: ObjectSearch.findInstance(
                Banner::class.java, ObjectSearch.findValue(
                        PlayerType.CHARTBOOST_BANNER_ADMOB_DATA_OBJ,
                        Adapter::class.java,
                        adNetworkParams.getAdObject(),
                        bannerConfig.getAdapterDetails().md
                    ),
                bannerConfig.getAdapterBannerDetails().md
            )
            return view
        }
        return null
    }

    private val gamBanner: Any?
        get() {
            return ObjectSearch.findInstance(
                FrameLayout::class.java,
                adNetworkParams.getAdObject(),
                bannerConfig.getGamDetails().md
            )
        }

    private val fallbackAd: Any?
        get() {
            AdObjectUtils.findAdId(adNetworkParams.getAdObject()).let {
                adNetworkParams.setExtractedId(it)
                // An id that is null or blank marks the extraction as failed.
                adNetworkParams.setHasExtractedId(!it.isNullOrBlank())
            }
            return ChartboostBannerHelper.findBanner(adNetworkParams.getAdObject(), 0).takeIf { it != null }
                ?: adNetworkParams.getAdObject()
        }


    /**
     * Hard cast: throws if the stored config is missing or of another type.
     */
    private val bannerConfig: ChartboostBannerConfig
        get() =
            ConfigManager.getInstance().getAdNetworkConfig(
                AdSdk.CHARTBOOST,
                AdFormat.BANNER
            ) as ChartboostBannerConfig

}
