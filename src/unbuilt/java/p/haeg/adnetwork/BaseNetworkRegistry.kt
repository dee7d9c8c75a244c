package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Abstract base class that keeps per-network maps for interstitial and rewarded ads
 * and decides whether a specific ad network may be used for a given ad format.
 */
abstract class BaseNetworkRegistry<T> : NetworkMapProvider<T> {

    /** Map for interstitial ad networks. */
    var interstitialMap: Map<AdSdk, T>? = null
        private set

    /** Map for rewarded ad networks. */
    var rewardedMap: Map<AdSdk, T>? = null
        private set

    val interstitialShown = AtomicBoolean(false)

    val rewardedShown = AtomicBoolean(false)

    abstract fun isFormatEnabled(adFormat: AdFormat): Boolean

    abstract fun isNetworkEnabled(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    abstract fun isNetworkReady(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    abstract fun isFormatSupported(adFormat: AdFormat): Boolean

    /**
     * Checks if the given ad network is allowed to be used for the specified format.
     */
    fun canShowNetwork(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        // The format must be enabled and supported, and the network must be enabled
        // and ready.
        return isFormatEnabled(adFormat)
                && isFormatSupported(adFormat)
                && isNetworkEnabled(adFormat, adNetwork)
                && isNetworkReady(adFormat, adNetwork)
    }

    /**
     * Returns all networks that should be considered for the given format.
     */
    fun getNetworksFor(adFormat: AdFormat): List<AdSdk> {
        // Both branches currently return the same getSupportedSdks list.
        return if (adFormat == AdFormat.INTERSTITIAL) getDefaultNetworks() else getAllNetworks()
    }

    /**
     * Recomputed from AdSdk.values() on every call, so the list always follows the enum.
     */
    fun getDefaultNetworks(): List<AdSdk> = getSupportedSdks()

    fun getAllNetworks(): List<AdSdk> = getSupportedSdks()

    /**
     * Initializes internal network maps for the interstitial and rewarded formats.
     */
    fun initMaps() {
        interstitialMap = createNetworkMap(AdFormat.INTERSTITIAL)
        rewardedMap = createNetworkMap(AdFormat.REWARDED)
    }

    /**
     * Reloads the settings and rebuilds the network maps.
     */
    fun reinitialize() {
        loadSettings()
        initMaps()
    }

    /**
     * Returns the ad object for the given format and network, if available.
     */
    fun getAdForNetwork(adFormat: AdFormat, adNetwork: AdSdk): T? {
        // Formats other than interstitial and rewarded have no map, so they always yield null.
        val map = when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialMap
            AdFormat.REWARDED -> rewardedMap
            else -> null
        }
        return map?.get(adNetwork)
    }

    /**
     * Returns all ad SDKs except NONE, CUSTOM, ADMOST, APPODEAL, GRAVITE and MESON.
     */
    fun getSupportedSdks(): List<AdSdk> {
        return AdSdk.values().filter {
            it != AdSdk.NONE &&
                    it != AdSdk.CUSTOM &&
                    it != AdSdk.ADMOST &&
                    it != AdSdk.APPODEAL &&
                    it != AdSdk.GRAVITE &&
                    it != AdSdk.MESON
        }
    }

    /**
     * Formats other than interstitial and rewarded always report not shown.
     */
    fun isShown(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialShown.get()
            AdFormat.REWARDED -> rewardedShown.get()
            else -> false
        }
    }

    /**
     * Runs when the base class is constructed, before subclass fields are initialized, so
     * overrides of loadSettings and createNetworkMap must not rely on subclass state.
     */
    init {
        loadSettings()
        initMaps()
    }
}
