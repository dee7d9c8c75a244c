package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Self-tuning for [CacherConfiguration.timeoutGrace].
 *
 * Each display measures the time since the previous one and folds it into an exponential
 * moving average of the show interval. The effective grace base becomes
 * `timeoutGraceEmaFactor * avgShowIntervalSecs / adCacheCapacity`, clamped to
 * `[MIN_FRACTION, MAX_FRACTION] × timeoutGrace`. A `null` factor disables adaptation and the
 * preset is used as-is. Until the first interval is measured, the EMA is seeded from the preset.
 * An optional [Store] carries the EMA across process restarts.
 *
 * @param now Clock in millis; injectable so tests drive deterministic intervals.
 * @param store Optional persistence for the EMA; `null` = in-memory only (default).
 */
internal class TimeoutGraceEma(
    private val now: () -> Long,
    private val store: Store? = null,
) {
    /**
     * When discarded is true, emaSecs is the unchanged prior value, not a new average.
     */
    data class Sample(
        val intervalSecs: Double,
        val discarded: Boolean,
        val emaSecs: Double,
    )

    /**
     * Optional persistence of the learned show-interval EMA. [load] seeds the EMA at
     * construction (non-finite or non-positive values are ignored); [save] is called with
     * every accepted sample.
     */
    interface Store {
        /**
         * A value that is null, NaN, infinite or <= 0 is dropped, and the seed is used instead.
         */
        fun load(): Double?
        fun save(value: Double)
    }

    companion object {
        /** Smoothing factor used when the configured alpha is not finite or outside `(0, 1]`. */
        const val ALPHA_DEFAULT = 0.3

        /** Clamp on the EMA-derived grace, as multiples of the preset `timeoutGrace`. */
        const val MIN_FRACTION = 0.5
        const val MAX_FRACTION = 3.0

        /** EMA ceiling when [CacherConfiguration.timeoutGraceEmaMax] is unset: [MAX_DEFAULT_MULTIPLE] × [CacherConfiguration.adCacheCapacity] (at least 1) × preset. */
        const val MAX_DEFAULT_MULTIPLE = 3.0

        private const val MILLIS_PER_SECOND = 1000.0
        private const val LOG_TAG = "TimeoutGraceEma"

        /**
         * Alpha 1.0 is accepted and makes the EMA track only the latest interval; 0 would freeze
         * it, so it is rejected.
         */
        internal fun resolveEmaAlpha(alpha: Double): Double =
            if (alpha.isFinite() && alpha > 0.0 && alpha <= 1.0) {
                alpha
            } else {
                YoLog.e(LOG_TAG, "timeoutGraceEmaAlpha must be finite and in (0, 1], got $alpha; using default $ALPHA_DEFAULT")
                ALPHA_DEFAULT
            }

        /**
         * A configured ceiling is used as-is; otherwise, with a 2s preset and capacity 4, the
         * ceiling is 2 * 3 * 4 = 24s.
         */
        internal fun resolveEmaMax(configured: Duration?, timeoutGrace: Duration, adCacheCapacity: Int): Duration =
            configured
                ?: (timeoutGrace * MAX_DEFAULT_MULTIPLE * adCacheCapacity.coerceAtLeast(1))

        /** Seed (secs) used before any interval is measured; a missing or unusable factor counts as 1. */
        internal fun resolveEmaSeed(timeoutGrace: Duration, adCacheCapacity: Int, emaFactor: Double?): Double {
            // Capacity 0 or negative counts as 1 so the seed stays finite.
            val capacity = adCacheCapacity.coerceAtLeast(1)
            val factor = when {
                emaFactor == null || emaFactor.isNaN() || emaFactor.isInfinite() || emaFactor <= 0.0 -> 1.0
                else -> emaFactor
            }
            // With a 2s preset, capacity 4 and factor 2, the seed is 4s; timeoutGraceBase then
            // gives 2 * 4 / 4 = 2s, the preset.
            return timeoutGrace.toDouble(DurationUnit.SECONDS) * capacity / factor
        }

        private fun isUsableSample(intervalSecs: Double, maxSecs: Double): Boolean =
            intervalSecs.isFinite() && intervalSecs > 0 && intervalSecs <= maxSecs

        /**
         * Folds one interval into the EMA. Samples that are not finite, not positive or above
         * [maxSecs] leave it unchanged.
         */
        internal fun showIntervalEma(previous: Double, intervalSecs: Double, alpha: Double, maxSecs: Double): Double {
            // Checked before alpha is resolved, so a rejected sample never logs a bad alpha.
            if (!isUsableSample(intervalSecs, maxSecs)) return previous
            val smoothing = resolveEmaAlpha(alpha)
            // With alpha 0.3, previous 10s and a 20s interval: 0.3 * 20 + 0.7 * 10 = 13s.
            return smoothing * intervalSecs + (1.0 - smoothing) * previous
        }

        /**
         * EMA-derived grace base, clamped into `[MIN_FRACTION, MAX_FRACTION] × preset`. Falls back
         * to [preset] when the factor is `null`, the capacity is 0, or the derived value is not a
         * usable duration.
         */
        internal fun timeoutGraceBase(
            preset: Duration,
            avgShowIntervalSecs: Double,
            emaFactor: Double?,
            adCacheCapacity: Int,
        ): Duration {
            // Only exact 0 is caught here; a negative capacity gives a negative value that falls
            // to the preset below.
            if (emaFactor == null || adCacheCapacity == 0) return preset
            val derived = emaFactor * avgShowIntervalSecs / adCacheCapacity
            // Non-finite or non-positive values (e.g. from a corrupt EMA) fall back to the preset.
            return if (derived.isFinite() && derived > 0.0 && derived.toDuration(DurationUnit.SECONDS).isFinite()) {
                // With a 2s preset, any result is held within 1s to 6s.
                derived.toDuration(DurationUnit.SECONDS).coerceIn(preset * MIN_FRACTION, preset * MAX_FRACTION)
            } else {
                YoLog.e(
                    LOG_TAG,
                    "EMA-derived timeoutGrace is not a usable duration (factor=$emaFactor, ema=${avgShowIntervalSecs}s, " +
                        "capacity=$adCacheCapacity); using preset ${preset.toLogString()}",
                )
                preset
            }
        }

    }

    /**
     * Kept in memory only, so the first show after a restart yields no sample even when the store
     * seeds the EMA.
     */
    private var lastShownAtMillis: Long? = null
    private var avgShowIntervalSecs: Double? = store
        ?.load()
        ?.takeIf { it.isFinite() && it > 0.0 }

    /**
     * Records one display against [configuration] and returns the resulting sample, or `null`
     * for the first display seen by this instance (nothing to measure).
     * Discarded samples leave the EMA untouched and persist nothing.
     */
    fun recordShow(configuration: CacherConfiguration): Sample? {
        val nowMillis = now()
        val prev = lastShownAtMillis
        // Updated even when the sample is discarded, so a long gap does not spill into the next
        // interval.
        lastShownAtMillis = nowMillis
        if (prev == null) return null

        // Against a clock that moves backward the interval is negative and the sample is
        // discarded.
        val intervalSecs = (nowMillis - prev) / MILLIS_PER_SECOND
        val max = maxSecs(configuration)
        val discarded = !isUsableSample(intervalSecs, max)
        // Starts from the seed when nothing is measured yet, so the first accepted sample blends
        // with the preset-derived value.
        val emaSecs = showIntervalEma(effectiveShowIntervalSecs(configuration), intervalSecs, configuration.timeoutGraceEmaAlpha, max)
        if (!discarded) {
            avgShowIntervalSecs = emaSecs
            store?.save(emaSecs)
        }
        return Sample(intervalSecs, discarded, emaSecs)
    }

    /** The current grace base; never persists anything. */
    fun graceBase(configuration: CacherConfiguration): Duration =
        timeoutGraceBase(
            preset = configuration.timeoutGrace,
            avgShowIntervalSecs = effectiveShowIntervalSecs(configuration),
            emaFactor = configuration.timeoutGraceEmaFactor,
            adCacheCapacity = configuration.adCacheCapacity,
        )

    /** The show interval (secs) in effect; the seed when none was measured yet. */
    fun effectiveShowIntervalSecs(configuration: CacherConfiguration): Double =
        avgShowIntervalSecs ?: resolveEmaSeed(configuration.timeoutGrace, configuration.adCacheCapacity, configuration.timeoutGraceEmaFactor)

    /** EMA ceiling in effect, in secs. */
    private fun maxSecs(conf: CacherConfiguration): Double =
        resolveEmaMax(conf.timeoutGraceEmaMax, conf.timeoutGrace, conf.adCacheCapacity)
            .toDouble(DurationUnit.SECONDS)
}
