package com.elvelin.inventory.navidad.o7.be

/**
 * Ad provider SDK IDs.
 */
object AdProviderIds {

    /**
     * Differs from AdNetworkIds.ad_mob; provider and network IDs are separate namespaces.
     */
    const val ad_mob = "admob" // AdMob Provider
    const val mobvista_sdk_video = "mobvista-video" // Mobvista Video SDK Id
    const val o7offline = "o7offline" // offline adapter provider
}
