/*
 * Mediation adapter for myTarget interstitials that installs innerListener on the ad. Each
 * callback is reported to the SDK event listener first and then forwarded to the publisher's
 * listener. On load, the adapter keeps the ad, builds its MediatorExtraData, and inside a
 * coroutine creates the network params and event listener. It reports the load and then calls the
 * publisher's onLoad on the main dispatcher. Display marks adParams as displayed, and dismiss
 * reports both close and stop.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTargetInterstitialAdapter(
    private val mediationParams: MediationParams
) : BaseMediationAdapter<InterstitialAd>(mediationParams) {

    private var listener: InterstitialAd.InterstitialAdListener? = null

    init {
        initialize()
    }

    override fun loadListener() {
        // Prefers the publisher listener from mediationParams and falls back to the listener
        // already set on the referenced ad.
        listener = mediationParams.getPublisherListener() as? InterstitialAd.InterstitialAdListener
            ?: adRef.get()?.listener
    }

    override fun getListener(): Any? = innerListener

    private val innerListener = object : InterstitialAd.InterstitialAdListener {
        override fun onLoad(ad: InterstitialAd) {
            markAdLoaded()

            adRef = WeakReference(ad)

            val adWrapper = createAdWrapper(ad, null, null)
            adWrapper.setMediatorSdk(AdSdk.MYTARGET)
            // The event listener is created and the publisher's onLoad delivered only inside this
            // coroutine, so neither happens while scope is null.
            scope?.launch {
                val adObject = createAdNetworkParams(ad, adWrapper, "MyTargetMediationAdapter")
                setEventListener(AdListenerFactory().create(adObject))

                getEventListener()?.onAdLoaded(ad)

                // The publisher callback runs on Main whatever dispatcher the scope uses.
                withContext(Dispatchers.Main) {
                    listener?.onLoad(ad)
                }
            }
        }

        override fun onClick(ad: InterstitialAd) {
            if (getEventListener() != null) {
                getEventListener()?.onAdClicked()
            }

            listener?.onClick(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            adParams.onDisplayed()

            if (getEventListener() != null) {
                // The impression carries the ad stored at load time, not this callback's argument.
                getEventListener()?.onAdImpression(adRef.get())
            }

            listener?.onDisplay(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            if (getEventListener() != null) {
                getEventListener()?.onAdClosed()
                getEventListener()?.onStop()
            }

            listener?.onDismiss(ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            listener?.onVideoCompleted(ad)
        }

        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            listener?.onNoAd(error, ad)
        }

        fun onFailedToShow(ad: InterstitialAd) {
        }
    }

    /**
     * Yields an empty string when the ad or its adSource is null.
     */
    private fun getAdSource(ad: InterstitialAd?): String = ad?.adSource ?: ""

    override fun createAdWrapper(
        view: InterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        val adSource = getAdSource(view)
        // adSourceName is updated as a side effect each time a wrapper is built.
        adSourceName = adSource
        return MediatorExtraData(
            AdSdk.MYTARGET, view, com.mibefen.sdk.engine.adformat.AdFormat.INTERSTITIAL,
            adSource
        )
    }

    override fun onPrepare() {
    }

    override fun onDestroy() {
    }
}
