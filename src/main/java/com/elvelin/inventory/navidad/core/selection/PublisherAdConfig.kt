/*
 * Models a publisher ad request as a sealed set of three data classes, each carrying an ad unit;
 * only Banner also carries an ad size.
 */
package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdUnits

public sealed interface PublisherAdConfig {
    public val adUnit: AdUnits

    public data class Base(override val adUnit: AdUnits) : PublisherAdConfig

    /**
     * The equality and copy methods of this data class include adSize as well as the ad unit.
     */
    public data class Banner(
        override val adUnit: AdUnits,
        val adSize: A11BannerAdSize
    ) : PublisherAdConfig

    public data class Rewarded(override val adUnit: AdUnits) : PublisherAdConfig
}
