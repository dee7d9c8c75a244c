package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

/**
 * Model configuration for the Bayesian part of hybrid price discovery.
 *
 * @param targetFillRates fill-rate targets, one per tier.
 * @param learningRate step size for updates.
 * @param priorStrength weight of the prior.
 * @param safeFloorPercent fallback floor fraction.
 * @param emaAlpha exponential moving average smoothing factor.
 * @param outlierZThreshold z-score threshold for outlier rejection, or null.
 */
class BayesianConfig(
    val targetFillRates: List<Double>,
    val learningRate: Double,
    val priorStrength: Double,
    val safeFloorPercent: Double,
    val emaAlpha: Double,
    val outlierZThreshold: Double?,
)
