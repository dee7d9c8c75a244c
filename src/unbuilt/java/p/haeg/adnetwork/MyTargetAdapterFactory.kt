/*
 * Chooses the adapter for a MyTarget interstitial. It wraps the ad object in a MyTargetAd and
 * stores that wrapper on the params. It then returns a ReadyAdapter for native ads and a
 * MyTargetInterstitialAdapter3 for all others.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MyTargetAdapterFactory : AdNetworkFactory2 {

    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        val availableAdapter = ConfigManager.instance().getAdapter(
            AdSdk.MYTARGET,
            AdFormat.INTERSTITIAL
        )

        val adWrapper = MyTargetAd(
            AdFormat.INTERSTITIAL,
            availableAdapter as? MyTargetInterstitialAdapter
        ).also {
            // The ad object is held through a weak reference, so the wrapper does not keep it
            // alive.
            it.adView = WeakReference(adNetworkParams.adObject)
        }

        // The wrapper is stored before either adapter is constructed, so it is already on the
        // params when their constructors run.
        adNetworkParams.setAdWrapper(adWrapper)

        return if (adWrapper.isNativeAd()) {
            ReadyAdapter(adNetworkParams)
        } else {
            MyTargetInterstitialAdapter3(adNetworkParams)
        }
    }

}
