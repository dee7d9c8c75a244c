/*
 * Bridges a GAM RewardedAd loaded through an OpenWrap POBRewardedAd to the publisher's POB
 * listener. The wrapper holds the two ads and the listener only through weak references. Reading
 * dfpAdLoadListener dereferences all three and, only when all are still alive, installs a
 * full-screen forwarder on the GAM ad. It then returns a load callback, preferring one already
 * found in the OpenWrap ad over a new forwarder. clearReferences drops the references and any
 * callbacks this wrapper created.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import java.lang.ref.WeakReference

class RewardedAdWrapper(
    openWrapDFPAd: POBRewardedAd,
    gamRewardedAd: RewardedAd?,
    publisherAdListener: POBRewardedAd.POBRewardedAdListener?
) {

    /**
     * Weak references keep the ads and listener from being held alive here; once any of them is
     * collected, dfpAdLoadListener returns null.
     */
    private val openWrapAd = WeakReference(openWrapDFPAd)
    private val gamAd = WeakReference(gamRewardedAd)
    private val publisherListener = WeakReference(publisherAdListener)

    var loadCallback: RewardedAdLoadCallback? = null
        private set
    var fullScreenCallback: FullScreenContentCallback? = null
        private set

    /**
     * Each read runs the search again and may install a new full-screen forwarder.
     */
    val dfpAdLoadListener: RewardedAdLoadCallback?
        get() {
            val ad = openWrapAd.get()
            val gam = gamAd.get()
            val listener = publisherListener.get()

            return buildLoadCallbackWithAds(ad, gam, listener)
        }

    fun attachFullScreenCallback(
        openWrapDFPAd: POBRewardedAd,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ) {
        // If a FullScreenContentCallback can already be reached from the OpenWrap ad, the GAM ad's
        // callback is left untouched.
        val existing = ObjectSearch.findOfType(
            PlayerType.UNCACHEABLE,
            FullScreenContentCallback::class.java,
            openWrapDFPAd,
            4
        )

        if (existing == null && gamAd != null) {
            fullScreenCallback = FullScreenForwarder(publisherAdListener, openWrapDFPAd)
            gamAd.fullScreenContentCallback = fullScreenCallback
        }
    }

    fun buildLoadCallbackWithAds(
        openWrapDFPAd: POBRewardedAd?,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ): RewardedAdLoadCallback? {
        // If any of the three is null, nothing is installed and no load callback is returned.
        if (openWrapDFPAd != null && gamAd != null && publisherAdListener != null) {
            attachFullScreenCallback(openWrapDFPAd, gamAd, publisherAdListener)
            return getOrCreateLoadCallback(openWrapDFPAd, publisherAdListener)
        }
        return null
    }

    fun getOrCreateLoadCallback(
        openWrapDFPAd: POBRewardedAd,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ): RewardedAdLoadCallback? {
        var callback = ObjectSearch.findInstance(
            RewardedAdLoadCallback::class.java,
            openWrapDFPAd,
            1
        )

        // Only a newly created forwarder is stored in loadCallback; a callback found in the
        // OpenWrap ad is returned without being stored.
        if (callback == null) {
            callback = LoadCallbackForwarder(publisherAdListener, openWrapDFPAd)
            loadCallback = callback
        }
        return callback
    }

    fun clearReferences() {
        openWrapAd.clear()
        gamAd.clear()
        publisherListener.clear()
        loadCallback = null
        fullScreenCallback = null
    }

    private class FullScreenForwarder(
        private val listener: POBRewardedAd.POBRewardedAdListener?,
        private val ad: POBRewardedAd
    ) : FullScreenContentCallback() {
        /**
         * Each GAM event calls the matching POB listener method with the OpenWrap ad: dismissal
         * maps to onAdClosed and showing maps to onAdOpened. With no listener, the call does
         * nothing.
         */
        override fun onAdClicked() = listener?.onAdClicked(ad) ?: Unit
        override fun onAdDismissedFullScreenContent() = listener?.onAdClosed(ad) ?: Unit
        override fun onAdImpression() = listener?.onAdImpression(ad) ?: Unit
        override fun onAdShowedFullScreenContent() = listener?.onAdOpened(ad) ?: Unit

        /**
         * The GAM error's code and message are copied into a POBError.
         */
        override fun onAdFailedToShowFullScreenContent(gamError: AdError) =
            listener?.onAdFailedToShow(ad, POBError(gamError.code, gamError.message)) ?: Unit
    }
}
