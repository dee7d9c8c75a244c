package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Decides the price to request for an ad, given the floor.
 */
object AdPriceRounding {

    /**
     * The rounded price to request, the floor to hand to the loader, and whether the price fell
     * below the threshold.
     */
    data class RequestPrice(
        val requestedPrice: BigDecimal,
        val floorForLoader: BigDecimal?,
        val belowThreshold: Boolean,
    )

    /**
     * Below [threshold] the requested price is zero and no loader floor is set. Otherwise the
     * price is rounded for the floor, and the rounded price also serves as the loader's floor
     * when it is positive.
     */
    fun resolveRequestPrice(
        price: BigDecimal,
        floorPrice: BigDecimal,
        threshold: BigDecimal?,
    ): RequestPrice {
        /**
         * A null threshold never counts as below; it only applies when set.
         */
        if (threshold != null && price < threshold) {
            return RequestPrice(BigDecimal.ZERO, floorForLoader = null, belowThreshold = true)
        }

        val requestedPrice = roundForFloor(price, floorPrice)
        /**
         * A zero or negative rounded price sets no loader floor.
         */
        val fillPrice = requestedPrice.takeIf { it.signum() > 0 }
        return RequestPrice(requestedPrice, fillPrice, belowThreshold = false)
    }

    /**
     * The price to request for the given [price] and [floorPrice].
     *
     * With a positive floor the price is rounded to the cent; otherwise it is rounded to the
     * nearest price point of the step ladder.
     */
    fun roundForFloor(price: BigDecimal, floorPrice: BigDecimal): BigDecimal = when {
        // Any positive floor keeps cent precision; a zero or negative floor falls back to the step
        // ladder.
        floorPrice.signum() > 0 -> roundToCent(price)
        else -> roundToPricePoint(price)
    }

    fun roundToCent(price: BigDecimal): BigDecimal =
        price.setScale(CENT_SCALE, RoundingMode.HALF_UP)

    fun roundToPricePoint(price: BigDecimal): BigDecimal {
        val step = stepFor(price)
        // Rounds the price to a whole number of steps, then back to cents; e.g. 3.27 with step
        // 0.10 gives 32.7, rounded to 33, so 3.30.
        return price.divide(step, 0, RoundingMode.HALF_UP)
            .multiply(step)
            .setScale(CENT_SCALE, RoundingMode.HALF_UP)
    }

    /**
     * Takes the step of the first cap the price is strictly below, so a price of exactly 5 uses
     * step 0.50; 50 and above use 10.
     */
    private fun stepFor(price: BigDecimal): BigDecimal =
        LADDER
            .firstOrNull { price < it.first }
            ?.second
            ?: STEP_ABOVE_LADDER

    private const val CENT_SCALE = 2

    // Ascending caps and the step that applies under each cap.
    private val LADDER = listOf(
        BigDecimal("1") to BigDecimal("0.05"),
        BigDecimal("5") to BigDecimal("0.10"),
        BigDecimal("10") to BigDecimal("0.50"),
        BigDecimal("20") to BigDecimal("1"),
        BigDecimal("50") to BigDecimal("5"),
    )
    private val STEP_ABOVE_LADDER = BigDecimal("10")
}
