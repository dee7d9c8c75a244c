package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal
import kotlin.collections.ArrayDeque

/**
 * Penalty box driven by two sticky signals from fills:
 * (1) a fill priced below the requested floor => underFloor, cleared after a streak of fills priced above it;
 * (2) a full window of recent fills with no informative price (a price equal to the floor is uninformative)
 * => sparsePrice.
 * The box is active when forced or while either signal holds.
 */
internal class PenaltyBox(private val forced: Boolean) {
    /**
     * Sticky flag. It is cleared only after RECOVERY_STREAK fills in a row priced strictly above
     * the requested price.
     */
    private var underFloor = false
    /**
     * Holds the informative flags of the last PRICE_WINDOW fills, oldest first.
     */
    private val recentPricePresent = ArrayDeque<Boolean>(PRICE_WINDOW)
    private var sparsePrice = false
    private var aboveFloorStreak = 0

    fun record(requestedPrice: BigDecimal, result: AdCallResult) {
        // Only fills update the state.
        if (result !is AdCallResult.Fill) return
        val price = result.price
        // Signal 1: a fill priced below the requested floor; only checked when a price is reported.
        if (price != null) {
            // Uses BigDecimal ordering, so 1.0 and 1.00 count as equal here.
            if (price < requestedPrice) {
                underFloor = true
                aboveFloorStreak = 0
            } else if (underFloor) {
                when {
                    // A fill priced equal to the request breaks the streak without setting
                    // underFloor. For example, with a streak of 3, the sequence above, above,
                    // equal, above never clears the flag.
                    price > requestedPrice -> if (++aboveFloorStreak >= RECOVERY_STREAK) {
                        underFloor = false
                        aboveFloorStreak = 0
                    }
                    else -> aboveFloorStreak = 0
                }
            }
        }
        // Signal 2: a full window of fills without an informative price.
        if (recentPricePresent.size == PRICE_WINDOW) recentPricePresent.removeFirst()
        recentPricePresent.addLast(isInformative(requestedPrice, price))
        // Stays false until the window is full, so fewer than 3 fills can never set it.
        sparsePrice = recentPricePresent.size == PRICE_WINDOW && recentPricePresent.none { it }
    }

    val isActive: Boolean get() = forced || underFloor || sparsePrice

    companion object {
        private const val PRICE_WINDOW = 3
        private const val RECOVERY_STREAK = PRICE_WINDOW

        fun isInformative(
            requestedPrice: BigDecimal,
            price: BigDecimal?,
        ): Boolean = price != null && price.compareTo(requestedPrice) != 0
    }
}
