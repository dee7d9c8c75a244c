/*
 * Pairs a BigDecimal impression value with its valuation method and nullable currency.
 */
package com.elvelin.sirius.api

import java.math.BigDecimal

public data class AdImpressionValue(
    val valuationMethod: ValuationMethod,
    val value: BigDecimal,
    val currency: String?,
)
