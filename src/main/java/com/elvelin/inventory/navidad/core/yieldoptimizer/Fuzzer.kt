package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.NormalMath
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.random.Random

/**
 * Applies bounded random perturbations to a value.
 *
 * Stateless, like [NormalMath]. All entry points return the input unchanged
 * (after logging an `E` line) on invalid arguments (NaN / non-finite /
 * out-of-range).
 */
object Fuzzer {

    /**
     * `value * (1 + U(-percent, +percent))`, `U` uniform in `[-percent,
     * +percent]`, e.g. ±5% → `value * [0.95, 1.05]`.
     */
    fun uniform(value: Double, percent: Double): Double =
        uniformRange(value, percent, percent)

    /**
     * `value * (1 + U(-lowerPercent, +upperPercent))`. Lets the two overshoots
     * differ, e.g. `uniformRange(x, 0.0, 0.05)` = x…x+5% only. The
     * equal-percent case is [uniform].
     *
     * Returns [value] unchanged when a percent is negative/NaN/infinite, or when
     * the range is degenerate (e.g. `value == 0`, or both percents 0).
     */
    fun uniformRange(
        value: Double,
        lowerPercent: Double,
        upperPercent: Double,
    ): Double {
        if (!validPercent(
                percent = lowerPercent,
                name = "lowerPercent"
            ) || !validPercent(percent = upperPercent, name = "upperPercent")
        ) {
            return value
        }
        val (lo, hi) = bounds(value, lowerPercent, upperPercent)
            ?: return value
        // Random.nextDouble requires until > from, and bounds guarantees hi > lo here.
        return Random.nextDouble(from = lo, until = hi)
    }

    /**
     * Truncated normal in value-space: a new sample from `N(value, sigma)`
     * truncated to value-space bounds `value * (1 +/- maxPercent)` (±[maxPercent]
     * symmetric window), generated via [NormalMath.ppf]/[NormalMath.cdf] in
     * z-space and scaled back by [sigma] (i.e. `noise = sigma * sampleZScore`,
     * then `value + noise`).
     *
     * [sigma] is the absolute standard deviation in value-space (same unit as
     * [value]); returns [value] unchanged on non-finite/`<= 0` sigma in addition
     * to the invalid-percent cases listed on [uniformRange].
     */
    fun normal(value: Double, sigma: Double, maxPercent: Double): Double {
        if (!validPercent(percent = maxPercent, name = "maxPercent") || !validSigma(sigma)) {
            return value
        }
        val (lo, hi) = bounds(value, maxPercent, maxPercent)
            ?: return value

        // The value-space window becomes z-space here. For example, value 100, maxPercent 0.1 and
        // sigma 5 give zLo = -2 and zHi = 2.
        val zLo = (lo - value) / sigma
        val zHi = (hi - value) / sigma
        val noiseZ = truncatedStandardNormal(zLo = zLo, zHi = zHi)
        // The clamp catches the infinities returned by truncatedStandardNormal and any drift from
        // ppf rounding.
        return (value + sigma * noiseZ).coerceIn(minimumValue = lo, maximumValue = hi)
    }

    /**
     * [normal] with value-space sigma derived from [value] itself as a fraction:
     * `sigma = abs(value) * sigmaPercent` (e.g. `normalRelative(x, 0.03, 0.15)`
     * = ~3% std dev, truncated to ±15%). Returns [value] unchanged for an
     * invalid sigmaPercent or for the cases [normal] rejects.
     */
    fun normalRelative(value: Double, sigmaPercent: Double, maxPercent: Double): Double {
        // This rejects sigmaPercent 0 only through normal's sigma check, because abs(value) * 0 is
        // 0.
        if (!validPercent(percent = sigmaPercent, name = "sigmaPercent")) {
            return value
        }
        return normal(
            value = value,
            sigma = abs(value) * sigmaPercent,
            maxPercent = maxPercent
        )
    }

    /**
     * Multiplicative log-normal noise: `value * exp(sigma * Z)` with `Z`
     * `N(0,1)` truncated to `ln(1 +/- maxPercent) / sigma` bounds, then
     * clamped to `value * (1 +/- maxPercent)`. When `maxPercent >= 1` the
     * lower z bound is negative infinity, since `ln(1 - maxPercent)` is undefined.
     * Returns [value] unchanged for the usual invalid-percent/sigma cases.
     */
    fun logNormal(value: Double, sigma: Double, maxPercent: Double): Double {
        if (!validPercent(percent = maxPercent, name = "maxPercent") || !validSigma(sigma)) {
            return value
        }
        val (lo, hi) = bounds(value, maxPercent, maxPercent)
            ?: return value

        // With maxPercent of 1 or more, ln(1 - maxPercent) would be -infinity or NaN, so the lower
        // z bound is left open. The coerceIn below still enforces lo.
        val zLo = if (maxPercent >= 1.0) {
            Double.NEGATIVE_INFINITY
        } else {
            // For maxPercent 0.2 and sigma 0.1, zLo = ln(0.8)/0.1 ≈ -2.23 and zHi = ln(1.2)/0.1 ≈
            // 1.82. The window is asymmetric in z but symmetric in value-space after the clamp.
            ln(1.0 - maxPercent) / sigma
        }
        val zHi = ln(1.0 + maxPercent) / sigma
        val noiseZ = truncatedStandardNormal(zLo = zLo, zHi = zHi)
        return (value * exp(sigma * noiseZ)).coerceIn(minimumValue = lo, maximumValue = hi)
    }

    /**
     * Samples from a standard normal truncated to `[zLo, zHi]` via inverse-CDF
     * sampling over a uniform `U` in `[cdf(zLo), cdf(zHi)]`. [openUnit] never
     * returns 0. If `U` still lands on 0 or 1, the matching infinity is returned
     * instead of calling [NormalMath.ppf]; callers clamp the result.
     */
    private fun truncatedStandardNormal(zLo: Double, zHi: Double): Double {
        val pLo = NormalMath.cdf(zLo)
        val pHi = NormalMath.cdf(zHi)
        // When pLo equals pHi, u collapses to that single probability.
        val u = pLo + openUnit() * (pHi - pLo)
        // At extreme z bounds cdf can round to exactly 0 or 1, so ppf is never called with those
        // probabilities.
        if (u <= 0.0) {
            return Double.NEGATIVE_INFINITY
        }
        if (u >= 1.0) {
            return Double.POSITIVE_INFINITY
        }
        return NormalMath.ppf(p = u)
    }

    /** `(lo, hi)` in value-space for [value], or null if degenerate/invalid. */
    private fun bounds(
        value: Double,
        lowerPercent: Double,
        upperPercent: Double,
    ): Pair<Double, Double>? {
        val mag = abs(value)
        val lo = value - mag * lowerPercent
        val hi = value + mag * upperPercent
        val width = hi - lo
        // A zero value gives width 0 and a huge value can make width infinite. Either case returns
        // null, so every caller returns the input unchanged. This also rejects the case where both
        // percents are 0.
        if (!width.isFinite() || hi <= lo) return null
        return lo to hi
    }

    /** Uniform double in `(0,1)`: redraws until the result is above 0. */
    private fun openUnit(): Double {
        var v = Random.nextDouble()
        // Random.nextDouble can return 0.0, and 0.0 would place u exactly on pLo.
        while (v <= 0.0) v = Random.nextDouble()
        return v
    }

    private fun validPercent(percent: Double, name: String): Boolean {
        if (percent.isNaN() || percent.isInfinite() || percent < 0.0) {
            logInternalE("$name must be a finite fraction >= 0, got $percent; returning input unchanged")
            return false
        }
        return true
    }

    private fun validSigma(sigma: Double): Boolean {
        if (sigma.isNaN() || sigma.isInfinite() || sigma <= 0.0) {
            logInternalE("sigma must be finite and > 0, got $sigma; returning input unchanged")
            return false
        }
        return true
    }

    private fun logInternalE(message: String) = YoLog.e("Fuzzer", message)
}
