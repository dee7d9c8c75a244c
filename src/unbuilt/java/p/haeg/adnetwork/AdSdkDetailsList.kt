/*
 * Combines several SDK detail entries into one.
 */
package p.haeg.adnetwork

internal abstract class AdSdkDetailsList(val adNetworkSdkDetails: List<AdSdkDetails>) : AdSdkDetails() {
    override fun isAvailable(): Boolean {
        return adNetworkSdkDetails.any { it.isInstalled() }
    }

    override fun getVersion(): String? {
        // If no member is installed, first throws NoSuchElementException, so isAvailable should be
        // checked before calling this.
        return adNetworkSdkDetails.first { it.isInstalled() }.getSdkVersion()
    }
}
