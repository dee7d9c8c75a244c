package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * NormalMath -- standard-normal math implemented in plain Kotlin:
 * CDF and its log, quantile (PPF), log-PDF, plus erfc and small helpers.
 */
object NormalMath {
    private const val LN_SQRT_2PI = 0.9189385332046727
    private const val SQRT_2 = 1.4142135623730951
    private const val SQRT_2PI = 2.5066282746310002
    private const val ONE_OVER_SQRT_PI = 0.5641895835477563

    // Coefficients for |x| <= 0.46875
    private val ERF_A = doubleArrayOf(
        3.1611237438705655, 113.86415415105016,
        377.485237685302, 3209.3775891384694,
        0.18577770618460315,
    )
    private val ERF_B = doubleArrayOf(
        23.601290952344122,
        244.02463793444417,
        1282.6165260773723,
        2844.236833439171,
    )

    /** Coefficients for 0.46875 < |x| <= 4.0 */
    private val ERFC_C = doubleArrayOf(
        0.5641884969886701, 8.883149794388377,
        66.11919063714163, 298.6351381974001,
        881.952221241769, 1712.0476126340707,
        2051.0783778260716, 1230.3393547979972,
        2.1531153547440383e-08,
    )
    private val ERFC_D = doubleArrayOf(
        1.574492611070983473e1, 1.176939508913124994e2,
        5.371811018620098575e2, 1.621389574566690189e3,
        3.290799235733459719e3, 4.362619090143247158e3,
        3.439367674143721638e3, 1.230339354803749420e3,
    )

    /** Coefficients for |x| > 4.0 */
    private val ERFC_P = doubleArrayOf(
        0.30532663496123236, 0.36034489994980445,
        0.12578172611122926, 0.016083785148742275,
        0.0006587491615298378, 0.016315387137302097,
    )
    private val ERFC_Q = doubleArrayOf(
        2.568520192289822, 1.8729528499234604,
        0.5279051029514285, 0.06051834131244132, 0.0023352049762686918,
    )

    // Rational approximation coefficients for [ppf]: central region
    private val A_A = doubleArrayOf(-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00)
    private val B_B = doubleArrayOf(-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01, -1.328068155288572e+01)

    // Rational approximation coefficients for [ppf]: both tails
    private val C_A = doubleArrayOf(-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00, -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00)
    private val C_D = doubleArrayOf(7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00)

    /**
     * Standard normal CDF, Phi(z) = P(Z <= z) = 0.5 * erfc(-z / sqrt(2)).
     */
    fun cdf(z: Double): Double =
        if (z == Double.NEGATIVE_INFINITY) 0.0 else if (z == Double.POSITIVE_INFINITY) 1.0 else erfc(-z / SQRT_2) * 0.5

    /**
     * Natural log of the standard normal CDF, log(Phi(z)), computed through
     * the same erfc as [cdf].
     */
    fun logCdf(z: Double): Double = kotlin.math.ln(0.5) + kotlin.math.ln(erfc(-z / SQRT_2))

    /**
     * Standard normal PPF / quantile, Phi^{-1}(p). Rational approximation
     * refined with one Halley step against [cdf].
     */
    fun ppf(p: Double): Double {
        // Rejects 0 and 1 because both tails take ln(p) or ln(1 - p), which would be infinite.
        require(p > 0.0 && p < 1.0) { "p must be in (0, 1), got $p" }
        val x: Double
        // Below 0.02425 the lower-tail formula in q = sqrt(-2 ln p) is used; for p = 0.01, q is
        // about 3.03.
        if (p < 0.02425) {
            val q = sqrt(-2.0 * ln(p))
            x = (((((C_A[0] * q + C_A[1]) * q + C_A[2]) * q + C_A[3]) * q + C_A[4]) * q + C_A[5]) / ((((C_D[0] * q + C_D[1]) * q + C_D[2]) * q + C_D[3]) * q + 1.0)
        } else if (p <= 0.97575) {
            val q = p - 0.5
            val r = q * q
            x = (((((A_A[0] * r + A_A[1]) * r + A_A[2]) * r + A_A[3]) * r + A_A[4]) * r + A_A[5]) * q / (((((B_B[0] * r + B_B[1]) * r + B_B[2]) * r + B_B[3]) * r + B_B[4]) * r + 1.0)
        } else {
            // Upper tail mirrors the lower one using 1 - p, so ppf(1 - p) = -ppf(p) up to
            // rounding.
            val q = sqrt(-2.0 * ln(1.0 - p))
            x = -(((((C_A[0] * q + C_A[1]) * q + C_A[2]) * q + C_A[3]) * q + C_A[4]) * q + C_A[5]) / ((((C_D[0] * q + C_D[1]) * q + C_D[2]) * q + C_D[3]) * q + 1.0)
        }
        // One Halley refinement step: delta-x = u / (1 + x * u / 2) with
        // u = (Phi(x) - p) / phi(x). Falls back to the approximation if it blows up.
        val e = cdf(x) - p
        // Dividing by phi(x) equals multiplying by sqrt(2 pi) * exp(x^2 / 2); far in the tails
        // this factor can overflow, which the check below catches.
        val u = e * SQRT_2PI * exp((x * x) / 2.0)
        val next = x - (u / (1.0 + (x * u) / 2.0))
        // An infinite or NaN step keeps the unrefined approximation instead of returning a
        // non-finite result.
        return if (next.isInfinite() || next.isNaN()) x else next
    }

    /**
     * Complementary error function, by range of |x|:
     *  * |x| <= 0.46875 -> erfc(x) = 1 - erf(x) from a rational approximation
     *  * 0.46875 < |x| <= 4 -> rational approximation in |x|
     *  * |x| > 4 -> rational approximation in 1/x^2
     * Negative x uses erfc(x) = 2 - erfc(-x).
     */
    fun erfc(x: Double): Double {
        val absC = abs(x)
        if (absC <= 0.46875) {
            // Below about 1.11e-16, x squared is dropped, so the result is 1 - x * ERF_A[3] /
            // ERF_B[3].
            val v = if (absC > 1.11e-16) x * x else 0.0
            var y = ERF_A[4] * v
            var z = v
            for (i in 0..2) {
                y = (y + ERF_A[i]) * v
                z = (z + ERF_B[i]) * v
            }
            // Uses the signed x, so this branch handles negative inputs directly and never reaches
            // the reflection at the end.
            return 1.0 - x * (y + ERF_A[3]) / (z + ERF_B[3])
        }
        val r: Double
        if (absC <= 4.0) {
            var y = ERFC_C[8] * absC
            var z = absC
            for (i in 0..6) {
                y = (y + ERFC_C[i]) * absC
                z = (z + ERFC_D[i]) * absC
            }
            r = (y + ERFC_C[7]) / (z + ERFC_D[7])
        } else {
            // For |x| > 4 the series runs in v = 1 / x^2; at x = 5, v = 0.04.
            val v = 1.0 / (absC * absC)
            var y = ERFC_P[5] * v
            var z = v
            for (i in 0..3) {
                y = (y + ERFC_P[i]) * v
                z = (z + ERFC_Q[i]) * v
            }
            r = (ONE_OVER_SQRT_PI - v * (y + ERFC_P[4]) / (z + ERFC_Q[4])) / absC
        }

        // exp(-x^2) split into two factors to limit rounding error
        var zStar = floor(absC * 16.0) / 16.0
        // Despite its name this holds x^2 - zStar^2, the small remainder whose exp forms the
        // second factor.
        val invSqrtPi = (abs(absC - zStar) * (absC + zStar))
        val result = exp(-zStar * zStar) * exp(-invSqrtPi) * r
        // Reflection erfc(-x) = 2 - erfc(x) applies only to x below -0.46875, since smaller
        // magnitudes returned earlier.
        return if (x < 0.0) 2.0 - result else result
    }

    /** Exponential moving average, new = alpha * x + (1 - alpha) * current. */
    fun ema(current: Double, x: Double, alpha: Double): Double = alpha * x + (1.0 - alpha) * current

    /**
     * Standard normal log-PDF, log(phi(z)).
     */
    fun logPdf(z: Double): Double = -LN_SQRT_2PI - 0.5 * z * z


    /**
     * Returns n evenly-spaced Doubles from `start` to `end` inclusive.
     */
    fun linspace(start: Double, end: Double, n: Int): List<Double> {
        // n = 1 returns only start, avoiding division by zero; n = 0 yields an empty list, and a
        // negative n makes List() throw.
        if (n == 1)
            return listOf(start)
        // Step for start 0, end 1, n = 5 is 0.25, giving 0, 0.25, 0.5, 0.75, 1.
        val d = (end - start) / (n - 1)
        return List(n) { i -> start + d * i.toDouble() }
    }
}
