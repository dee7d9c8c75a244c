package com.elvelin.inventory.api.core

import com.elvelin.inventory.api.a11.A11BannerAdSize

/**
 * Sizes used for banner ads.
 *
 * @property widthDp width in dp
 * @property heightDp height in dp
 */
enum class BannerAdSizes(var widthDp: Int, var heightDp: Int) {
    /**
     * Ad size for regular banner ads with width: 320dp, height: 50dp
     */
    NORMAL(320, 50),

    /**
     * For ads with unknown size or adapting to container size
     */
    FIT_PARENT(-1, -1),

    /**
     * Adaptive ad size without fixed dimensions.
     */
    MAX_ADAPTIVE(-1, -1);

    /**
     * Both adaptive A11 sizes map to FIT_PARENT, and MAX_ADAPTIVE is never produced here, so the
     * mapping loses which adaptive kind was requested.
     */
    companion object {
        /**
         * @suppress
         */
        fun fromA11AdSize(a11BannerAdSize: A11BannerAdSize) = when (a11BannerAdSize) {
            is A11BannerAdSize.AnchoredAdaptive -> FIT_PARENT
            // Standard is matched as a single object, unlike the two adaptive sizes, which are
            // matched by type.
            A11BannerAdSize.Standard -> NORMAL
            is A11BannerAdSize.InlineAdaptive -> FIT_PARENT
        }
    }
}
