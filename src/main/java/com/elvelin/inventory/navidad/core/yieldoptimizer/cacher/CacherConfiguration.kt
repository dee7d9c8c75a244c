package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal
import kotlin.time.Duration

/**
 * Configuration for a per-placement ad cacher.
 *
 * @param adCalls Ordered list of AdCall instances for this placement. Must not be empty,
 *   and every AdCall must have a `loadTimeout` greater than zero.
 * @param maxConcurrentAdCalls Maximum number of AdCall evaluations that may run
 *   concurrently. Must be >= 1. Default: 1.
 * @param timeoutGrace Static grace period added to slot deadlines. Default `0ms` — no grace.
 * @param timeoutGraceSigma Sigma multiplier for the adaptive timeout grace strategy.
 *   Default: `null` (no sigma strategy active).
 * @param timeoutGraceEmaFactor Multiplicative factor for the exponential-moving-average
 *   adaptive timeout strategy. Default: `null` (no EMA strategy active).
 * @param timeoutGraceEmaAlpha Smoothing factor for the EMA strategy. Default: `0.3`.
 * @param timeoutGraceEmaMax Upper bound on the EMA adaptive timeout. `null` = no independent ceiling.
 * @param notificationTimeout Optional window after which a result is treated as a late arrival.
 *   `null` disables the check. Default: `null`.
 * @param noFill Policy for repeated no-fill events on this placement. Default: [NoFillConfig] defaults.
 * @param minSettingFloorPriceThreshold Optional lower bound on the floor price. Must be >= 0 when set.
 *   `null` disables the check. Default `null`.
 * @param updateOn Trigger policy for floor price updates. Default [PriceDiscoveryUpdateOn.BOTH].
 * @param ecpmUpdateCapOverride Optional per-placement update ceiling, resolved once into
 *   [ecpmUpdateCap] via [EcpmUpdateCap.resolve]. Default `null`.
 * @param adCacheCapacityLimit Caller-requested maximum fill cap. The effective [adCacheCapacity]
 *   is `min(adCacheCapacityLimit, adCalls.size)`, never below `0`. Default: `1`.
 */
class CacherConfiguration(
    val adCalls: List<AdCall>,
    val maxConcurrentAdCalls: Int = 1,
    val timeoutGrace: Duration = Duration.ZERO,
    val timeoutGraceSigma: Double? = null,
    val timeoutGraceEmaFactor: Double? = null,
    val timeoutGraceEmaAlpha: Double = 0.3,
    val timeoutGraceEmaMax: Duration? = null,
    val notificationTimeout: Duration? = null,
    adCacheCapacityLimit: Int = 1,
    val noFill: NoFillConfig = NoFillConfig(),
    val minSettingFloorPriceThreshold: BigDecimal? = null,
    val updateOn: PriceDiscoveryUpdateOn = PriceDiscoveryUpdateOn.BOTH,
    ecpmUpdateCapOverride: BigDecimal? = null,
) {

    /**
     * The effective ceiling for fill targeting, computed as
     * `min(adCacheCapacityLimit, adCalls.size)` and clamped to be at least `0`.
     */
    val adCacheCapacity: Int = adCacheCapacityLimit.coerceAtMost(adCalls.size).coerceAtLeast(0)

    /**
     * The resolved per-ad update ceiling, computed from [ecpmUpdateCapOverride] via
     * [EcpmUpdateCap.resolve] at construction.
     */
    val ecpmUpdateCap: BigDecimal? = EcpmUpdateCap.resolve(ecpmUpdateCapOverride)

    /**
     * Property initializers above run first, in declaration order, so adCacheCapacity and
     * ecpmUpdateCap are already computed when these checks run. Any failed check throws
     * IllegalArgumentException, and no instance is produced.
     */
    init {
        // A non-empty list means adCacheCapacity can be zero only when adCacheCapacityLimit is
        // zero or negative. For example, a limit of 3 with 2 adCalls gives a capacity of 2.
        require(adCalls.isNotEmpty()) { "adCalls must not be empty" }
        // Zero or negative would allow no AdCall evaluation to run at all.
        require(maxConcurrentAdCalls >= 1) { "maxConcurrentAdCalls must be >= 1" }
        adCalls.forEach {
            // Every entry is checked, and the first one with a zero or negative loadTimeout
            // throws. The message does not say which entry failed.
            require(it.loadTimeout > Duration.ZERO) { "all adCalls must have loadTimeout > 0" }
        }
        // A null value skips the check entirely.
        minSettingFloorPriceThreshold?.let {
            // signum ignores scale, so 0.00 passes and -0.01 fails.
            require(it.signum() >= 0) { "minSettingFloorPriceThreshold must be >= 0" }
        }
    }
}
