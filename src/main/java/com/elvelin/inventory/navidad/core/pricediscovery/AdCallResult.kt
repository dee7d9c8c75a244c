package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * The result from an ad call. It can either be a Fill or a Nofill.
 */
sealed interface AdCallResult {
    /**
     * Indicates that the call was a fill.
     *
     * @property price The price of the ad that was filled. This is optional and may not be known for certain.
     */
    data class Fill(val price: BigDecimal?) : AdCallResult {
        /**
         * The optional price goes through toLogString, so fill results print in the same format as
         * the other prices in these logs.
         */
        override fun toString(): String = "Fill(price=${price.toLogString()})"
    }

    /**
     * Indicates the call was a nofill.
     */
    data object NoFill : AdCallResult
}
