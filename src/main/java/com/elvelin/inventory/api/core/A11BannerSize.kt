/*
 * Banner size choices: a fixed 320 by 50 dp standard, or inline and anchored adaptive sizes whose
 * dimensions may be null.
 */
package com.elvelin.inventory.api.core

sealed interface A11BannerSize {
    data object Standard : A11BannerSize {
        const val WIDTH_DP = 320
        const val HEIGHT_DP = 50
    }

    data class InlineAdaptive(
        val widthDp: Int? = null,
        val maxHeightDp: Int? = null
    ) : A11BannerSize

    data class AnchoredAdaptive(
        val maxHeightDp: Int? = null
    ) : A11BannerSize
}
