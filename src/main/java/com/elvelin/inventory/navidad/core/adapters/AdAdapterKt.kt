@file:JvmName("AdAdapterKt")

package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.adapter.DisableReason

/**
 * A function for converting the public API DisableReason to the internal AdAdapter DisableReason.
 */
internal fun DisableReason.toAdapterDisableReason(): AdAdapter.DisableReason =
    when (this) {
        // This when has no else branch, so adding a public DisableReason breaks compilation until
        // it is mapped here.
        DisableReason.ChildDirected -> AdAdapter.DisableReason.CHILD_DIRECTED
    }

/**
 * The kvtT price threshold of a given [AdAdapter], or 0.0 when it is missing, not a number or not positive.
 */
internal fun AdAdapter.getAdapterPriceThreshold(): Double = getAdapterParameters()["kvtT"]?.let { kvtT -> kvtT.toString().toDoubleOrNull()?.takeIf { it > 0 } } ?: 0.0
