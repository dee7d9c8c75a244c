/*
 * Tracks a normal belief over log-price as mu and logSigma, created by fromSamples or seeded, then
 * moved one observation at a time by updatePosterior and read by getFloors and isOutlier.
 * updatePriorFromFloor shifts muPrior, which later posterior steps are pulled toward. nObs counts
 * updates and slows the learning rate over time.
 */
package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Gaussian posterior over log-price via stochastic gradient ascent.
 */
class HybridBayesianMode(
    var mu: Double,            // log-price mean
    var logSigma: Double,      // log(sigma), clamped to [ln(SIGMA_MIN), ln(SIGMA_MAX)]
    var nObs: Int,
    var muPrior: Double,
    val muPriorStd: Double,
    val sigmaPrior: Double,
    val sigmaPriorStd: Double
) {
    fun sigma(): Double = exp(logSigma)

    /** One stochastic-gradient step of the posterior, with each step clamped. */
    fun updatePosterior(cfg: BayesianConfig, price: Double, filled: Boolean) {
        // Flooring at 1e-12 keeps zero or negative prices from giving an infinite or NaN log.
        val logP = ln(max(price, 1e-12))
        val sigma = sigma()
        // Clamping z to ±10 bounds the gradients for prices far from mu.
        val z = ((logP - mu) / sigma).coerceIn(-Z_CLAMP, Z_CLAMP)

        var gradMu: Double
        var gradLogSigma: Double
        if (filled) {
            // A fill uses the gradient of the normal log-density: z/sigma for mu, and z² − 1 for
            // logSigma.
            gradMu = z / sigma
            gradLogSigma = z * z - 1.0
        } else {
            // A miss uses lambda = exp(logPdf − logCdf), the ratio of density to CDF, computed in
            // log space.
            val hazard = NormalMath.logPdf(z) - NormalMath.logCdf(z)
            val lambda = exp(hazard)
            // If lambda overflows, -z stands in for it, because pdf/cdf approaches -z as z becomes
            // very negative.
            val lambdaSafe = if (lambda.isInfinite() || lambda.isNaN()) -z else lambda
            gradLogSigma = (z * (-lambdaSafe))
            gradMu = (-lambdaSafe) / sigma
        }

        // Prior pull toward (muPrior, sigmaPrior).
        gradMu += -cfg.priorStrength * (mu - muPrior) / (muPriorStd * muPriorStd)
        // The sigma-space prior gradient is multiplied by sigma to convert it to the logSigma
        // scale.
        gradLogSigma += -cfg.priorStrength * (sigma - sigmaPrior) / (sigmaPriorStd * sigmaPriorStd) * sigma

        // The rate decays with nObs, so learningRate 0.1 at nObs 100 gives 0.05.
        val lr = cfg.learningRate / (1.0 + 0.01 * nObs)
        val stepMu = (lr * gradMu).coerceIn(-MAX_POSTERIOR_STEP, MAX_POSTERIOR_STEP)
        val stepSig = (lr * gradLogSigma).coerceIn(-MAX_POSTERIOR_STEP, MAX_POSTERIOR_STEP)

        mu += stepMu
        // The clamp keeps sigma within [0.05, 3.0].
        logSigma = (logSigma + stepSig).coerceIn(ln(SIGMA_MIN), ln(SIGMA_MAX))
        nObs += 1
    }

    fun updatePriorFromFloor(cfg: BayesianConfig, floorPrice: Double) {
        val emaPrice = ln(max(floorPrice, 1e-12))
        // This is an EMA in log space: with emaAlpha 0.2, muPrior becomes 0.2·ln(floor) +
        // 0.8·muPrior.
        muPrior = cfg.emaAlpha * emaPrice + (1.0 - cfg.emaAlpha) * muPrior
    }

    fun getFloors(cfg: BayesianConfig): List<Double> {
        val sigma = sigma()
        val rates = ArrayList<Double>(cfg.targetFillRates)
        val p = rates.map { exp(mu + NormalMath.ppf(1.0 - it) * sigma) }.toMutableList()
        // The safe floor is a fraction of the price for the last rate, so targetFillRates must be
        // non-empty.
        val safeFloor = p[p.size - 1] * cfg.safeFloorPercent
        p.add(safeFloor)
        // After the reversal, the safe floor comes first.
        p.reverse()
        return p
    }

    fun isOutlier(cfg: BayesianConfig, price: Double): Boolean {
        // A null threshold disables outlier detection.
        val threshold = cfg.outlierZThreshold ?: return false
        val z = (ln(max(price, 1e-12)) - mu) / sigma()
        return abs(z) > threshold
    }

    companion object {
        // Sigma bounds; logSigma is clamped to their logs.
        const val SIGMA_MIN = 0.05
        const val SIGMA_MAX = 3.0
        const val PRIOR_STD_MIN = 0.3
        const val Z_CLAMP = 10.0
        const val MAX_POSTERIOR_STEP = 1.0

        /**
         * Warm-start the posterior from several fill prices:
         * mu = log(ema), sigma = std of the fill logs (at least 0.1).
         */
        fun fromSamples(fillPrices: List<Double>, emaPrice: Double): HybridBayesianMode {
            val muLog = ln(max(emaPrice, 1e-12))
            // This is the population std of the fill logs. For example, fills 10 and 40 give logs
            // 2.303 and 3.689 with a std of 0.693.
            val sigmaLog = if (fillPrices.size > 1) {
                val logs = fillPrices.map { ln(max(it, 1e-12)) }
                val mean = logs.sum() / logs.size
                val variance = logs.sumOf { (it - mean) * (it - mean) } / logs.size
                maxOf(sqrt(variance), 0.1)
            } else {
                0.5
            }
            // Mu comes from emaPrice, not from the mean of the fills.
            return seeded(muLog, sigmaLog, nObs = 0)
        }

        /** Seed from a log-space posterior. */
        fun seeded(mu: Double, sigma: Double, nObs: Int): HybridBayesianMode {
            val sigmaClamped = sigma.coerceIn(SIGMA_MIN, SIGMA_MAX)
            // Prior stds start at no less than 0.3, so a sigma of 0.1 still gets a prior std of
            // 0.3.
            val sigmaPriorStd = maxOf(sigmaClamped, PRIOR_STD_MIN)
            return HybridBayesianMode(
                mu = mu,
                logSigma = ln(sigmaClamped),
                nObs = nObs,
                muPrior = mu,
                muPriorStd = sigmaPriorStd,
                sigmaPrior = sigmaClamped,
                sigmaPriorStd = sigmaPriorStd
            )
        }
    }
}
