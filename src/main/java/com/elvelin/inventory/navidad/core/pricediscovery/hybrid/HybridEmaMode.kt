package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import kotlin.math.pow

/**
 * Maintains an EMA price and the highest floor so far, and
 * guesses intermediate floors.
 */
class HybridEmaMode(
    val emaAlpha: Double,
    val adjustment: Double,
    val safeFloorPercent: Double,
    val nFloors: Int,
    val emaFillIdx: Double = 1.0,
    var emaPrice: Double,
    var highestFloor: Double
) {

    fun updateBounds(price: Double, filled: Boolean) {
        if (filled) {
            // A fill at or above the ceiling raises it past the fill by the adjustment fraction.
            if (price >= highestFloor) highestFloor = price * (1.0 + adjustment)
            emaPrice = NormalMath.ema(emaPrice, price, emaAlpha)
        } else {
            if (price <= emaPrice) emaPrice = price * (1.0 - adjustment)
            highestFloor = minOf(highestFloor, price)
        }
    }

    fun getFloors(): List<Double> {
        // Bottom price chosen so the floor at emaFillIdx lands on the EMA price.
        val t = nFloors - 1
        val x = 2.0 - 2.0.pow(emaFillIdx / t)
        // With x = 2 - 2^(emaFillIdx/t), this bottom makes the curve value at index emaFillIdx
        // equal emaPrice before clamping.
        val bottom = (emaPrice - highestFloor * x) / (1.0 - x)
        val bottomClamped = maxOf(bottom, 0.0)

        // Floors run from bottomClamped at index t up to highestFloor at index 0; nFloors must
        // exceed 1 or t is zero.
        val p = (t downTo 0).map { (2.0 - 2.0.pow(it / t.toDouble())) * (highestFloor - bottomClamped) + bottomClamped }.toMutableList()
        // The safe floor, a fraction of the lowest floor, is placed at the front of the list.
        p.add(0, p[0] * safeFloorPercent)
        return p
    }
}
