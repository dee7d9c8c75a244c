package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * A price as used throughout price discovery.
 */
public typealias AdPrice = BigDecimal

/** Converts a raw price to its eCPM equivalent (`rawPrice * 1000`). */
public fun AdPrice.rawToEcpm(): AdPrice = movePointRight(3)

/**
 * A null price renders as "null" instead of throwing.
 */
internal fun AdPrice?.toLogString(): String =
    this?.toPlainString() ?: "null"

internal fun Iterable<AdPrice>.toLogString(): String =
    "[${joinToString { it.toPlainString() }}]"
