package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Extension of [AdCall] for embedding additional input parameters. E.g. known price points in other sources.
 */
sealed interface AdCallInputExt {
    /**
     * Extension for AdMob-specific inputs.
     *
     * @property wfPricePoints Sorted list of known WF price points.
     */
    data class AdMob(val wfPricePoints: List<BigDecimal>) : AdCallInputExt
}
