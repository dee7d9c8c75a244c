/*
 * Adapts myTarget native ads to the verifier base. The untyped loadAd and buildResponse entry
 * points cast their argument to NativeAd and pass it to typed versions. Loading builds mediator
 * extra data, resolves an adapter from AdNetworkFactory and copies that adapter's extras and ad
 * handler into inherited state. buildResponse later reads that state through adHandler, so
 * loadNativeAd has to run before buildResponse.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeAdapter(mediationParams: MediationParams) :
    NativeAdVerifierBase(mediationParams) {

    override fun loadAd(ad: Any?) {
        // A null argument, or one that is not a NativeAd, makes this cast throw instead of
        // loading.
        loadNativeAd(ad as NativeAd)
    }

    override fun buildResponse(ad: Any?, extractedData: JSONObject?): AdRequestData {
        return buildResponse(ad as NativeAd, extractedData)
    }

    override fun emptyAdData(): Any? {
        return null
    }

    /**
     * Gives the ad's source, or an empty string when the ad or its source is null.
     */
    fun NativeAd?.resolveAdSource(): String {
        return this?.adSource.orEmpty()
    }

    fun loadNativeAd(ad: NativeAd) {
        val md = MediatorExtraData(
            mediatorSdk = AdSdk.MYTARGET,
            adObject = ad,
            adFormat = AdFormat.NATIVE,
            mediatorVersion = ad.resolveAdSource(),
        ).apply {
            adUnitId = ad.resolveAdSource()
        }
        adapter = AdNetworkFactory.resolveAdapter(
            createAdNetworkParams(
                ad,
                md,
                "MyTargetMediationAdapter"
            )
        )
        // When checkAdapter reports true for this name, loading stops here and extras and
        // adHandler keep whatever values they had before.
        if (adapter.checkAdapter("MyTargetMediationAdapter")) return

        adapter?.adapterParams?.let {
            extras = it.extras
            adHandler = it.adHandler
        }
    }

    fun buildResponse(
        ad: NativeAd,
        extractedData: JSONObject?,
    ): AdRequestData {
        return AdRequestData(
            ad.resolveAdSource(), adHandler.createAdObject()
        )
    }
}
