package com.elvelin.inventory.navidad.core.common

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Util class for formatting [Double] values
 */
internal object DoubleFormatting {

    /**
     * Revenue strings keep at most 6 decimals before trailing zeros are stripped.
     */
    private const val REVENUE_SCALE = 6

    /**
     * Parse a given [Double] to a String with precision of 6 decimals,
     * Scientific notation should not used.
     */
    fun Double.parseRevenueString() =
        BigDecimal(this)
            .setScale(REVENUE_SCALE, RoundingMode.HALF_DOWN)
            .stripTrailingZeros()
            .toPlainString()

    /**
     * Formats the value in plain, non-scientific notation.
     */
    fun Double.parseToNonScientificNotation() =
        BigDecimal(this.toString()).toPlainString()

    /**
     * Formats the value with up to 4 decimals, rounding half down.
     */
    fun Double.parseToDefaultScale() = when (this) {
        // Zero is special-cased because the "#.####" pattern would format it as "0", not "0.0".
        0.0 -> "0.0"
        else -> DecimalFormat("#.####", DecimalFormatSymbols(Locale.ENGLISH)).apply {
            // HALF_DOWN rounds an exact tie toward zero, so 1.23455 becomes 1.2345 when the double
            // holds that tie exactly.
            roundingMode = RoundingMode.HALF_DOWN
        }.format(this)
    }

    /** Formats the value with up to 10 decimals, rounding half down. */
    fun Double.parseToHighPrecision() = when (this) {
        // Zero is returned as "0.0" here as well, matching the default-scale formatter.
        0.0 -> "0.0"
        else -> DecimalFormat("#.##########", DecimalFormatSymbols(Locale.ENGLISH)).apply {
            roundingMode = RoundingMode.HALF_DOWN
        }.format(this)
    }

}
