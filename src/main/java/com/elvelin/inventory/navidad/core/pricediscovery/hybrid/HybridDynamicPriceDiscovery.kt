/*
 * Picks the price to request for each dynamic ad call of one ad unit and learns from each fill or
 * no-fill. Two models take turns: an EMA model that starts from the given price, and a lognormal
 * Bayesian model built from the collected fill prices once nFillsSwitch fills arrive. A tripped
 * penalty box or an outlier fill drops the Bayesian model back to EMA. next serves the last entry
 * of a cached price list, which is rebuilt lazily through the dirty flag; update feeds outcomes to
 * updateState. After each counted outcome the model values are written to the state store under
 * keys derived from adUnitId, so a new instance restores them in init.
 */
package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallOutputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PenaltyBox
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal
import kotlin.math.exp

/**
 * Parametric mode: EMA (cold start) to Lognormal Bayesian.
 *
 * Starts in EMA mode -- multiplicative floor spacing from an empirical starting floor.
 * Transitions to Bayesian once we observe [nFillsSwitch] fills, fitting a lognormal to the
 * fill prices as a warm start, then continues Bayesian updates on each floor and fill.
 *
 * When the **penalty box** trips in Bayesian mode, the model reverts to EMA.
 *
 * **Cold mode:** When there are no active calls ([next] with
 * [PriceDiscoveryContext.anyActiveCalls] == false), a configurable cold mode injects
 * safe price-0 entries ([ColdModeBehavior]). Default ([ColdModeBehavior.DEFAULT]) skips
 * cold mode entirely and proceeds with normal bounds.
 */
class HybridDynamicPriceDiscovery(
    private val coldMode: ColdModeBehavior,
    price: Double,
    emaAlpha: Double,
    adjustment: Double,
    nFloors: Int,
    safeFloorPercent: Double,
    private val nFillsSwitch: Int?,
    targetFillRates: List<Double>? = null,
    learningRate: Double,
    priorStrength: Double,
    outlierZThreshold: Double?,
    adUnitId: String,
    private val stateStore: PriceDiscoveryStateStore,
) : PriceDiscovery {
    /**
     * Guards all mutable state; next, update, clearState and makeEventData hold it for their whole
     * body, while the internal helpers take no lock themselves.
     */
    private val lock = Any()

    /**
     * Constructor price, kept so clearState can reset the EMA even after restorePersistedState has
     * overwritten ema.emaPrice.
     */
    private val initialPrice: Double
    internal val ema: HybridEmaMode
    internal val bayesianCfg: BayesianConfig

    /**
     * Every assignment in this class keeps bayesian non-null exactly when mode is BAYESIAN;
     * activeFloors and posteriorStep rely on this through checkNotNull.
     */
    internal var mode = HybridMode.EMA
    internal var bayesian: HybridBayesianMode? = null
    private var penaltyBox = PenaltyBox(false)
    /**
     * Fills counted since the last mode change; only EMA mode compares it to nFillsSwitch, and
     * enterBayesian, revertToEma and clearState reset it.
     */
    internal var fillsInMode = 0
    /**
     * EMA-mode fill values above NO_DEMAND_FLOOR_EPSILON, used as samples by enterBayesian; since
     * fillsInMode also counts near-zero fills, with nFillsSwitch 3 and fills 0.0, 1.2 and 1.5 the
     * switch happens with only two samples.
     */
    internal var fillPrices: MutableList<Double> = mutableListOf()
    /**
     * True while a cold-mode list is being drained; nextInternal then skips floor trimming and
     * recomputation, and next clears it once the list is empty.
     */
    private var isCold = false
    private var previousFloorPrice: Double? = null

    /**
     * Queue of candidate prices consumed from the end by nextInternal; it is rebuilt from
     * activeFloors only when dirty is set and ensurePrices runs.
     */
    internal var prices: MutableList<Double> = mutableListOf()
    internal var dirty = false
    /**
     * Number of prices handed out by nextInternal, reported as "nC".
     */
    private var calls = 0

    /**
     * Per-ad-unit store keys; removePersistedState clears all six.
     */
    private val modeKey = PriceDiscoveryStateStore.hybridModeKey(adUnitId)
    private val emaPriceKey = PriceDiscoveryStateStore.hybridEmaPriceKey(adUnitId)
    private val highestFloorKey = PriceDiscoveryStateStore.hybridHighestFloorKey(adUnitId)
    private val muKey = PriceDiscoveryStateStore.hybridMuKey(adUnitId)
    private val logSigmaKey = PriceDiscoveryStateStore.hybridLogSigmaKey(adUnitId)
    private val nObsKey = PriceDiscoveryStateStore.hybridNObsKey(adUnitId)

    init {
        require(price > 0) { "price must be > 0" }
        require(emaAlpha in 0.0..1.0) { "emaAlpha must be in [0, 1]" }
        require(safeFloorPercent in 0.0..1.0) { "safeFloorPercent must be in [0, 1]" }
        require(adjustment > 0.0 && adjustment <= 1.0) { "adjustment must be in (0, 1]" }
        // The EMA model gets nFloors - 1 and the Bayesian config nFloors - 1 target rates, so for
        // example nFloors 5 yields four of each.
        require(nFloors > 2) { "nFloors must be > 2" }
        require(nFillsSwitch == null || nFillsSwitch > 0) { "nFills must be > 0" }

        val effectiveTargetFillRates = if (targetFillRates != null) {
            require(targetFillRates.size == nFloors - 1) {
                "targetFillRates must have nFloors - 1 entries"
            }
            targetFillRates
        } else {
            // Default rates come from NormalMath.linspace between 0.1 and 0.9 with nFloors - 1
            // points, then pass the same range check as a supplied list.
            NormalMath.linspace(0.1, 0.9, nFloors - 1)
        }

        require(effectiveTargetFillRates.all { it > 0.0 && it < 1.0 }) {
            "targetFillRates must all be in (0, 1)"
        }

        initialPrice = price
        // highestFloor starts one adjustment step above the price: price 2.0 with adjustment 0.25
        // gives 2.5.
        ema = HybridEmaMode(
            emaAlpha = emaAlpha,
            adjustment = adjustment,
            safeFloorPercent = safeFloorPercent,
            nFloors = nFloors - 1,
            emaPrice = price,
            highestFloor = price * (1.0 + adjustment),
        )
        bayesianCfg = BayesianConfig(
            targetFillRates = effectiveTargetFillRates,
            learningRate = learningRate,
            priorStrength = priorStrength,
            safeFloorPercent = safeFloorPercent,
            emaAlpha = emaAlpha,
            outlierZThreshold = outlierZThreshold,
        )
        // Restoring before recompute makes the first price list reflect the persisted model rather
        // than the constructor defaults.
        restorePersistedState()
        recompute()
        logInternal("init: adUnitId=$adUnitId, context=${contextData()}")
    }

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? = synchronized(lock) {
        val floorPriceValue = floorPrice.toDouble()
        // A non-finite floor returns null before any state changes, so no price is consumed.
        if (!floorPriceValue.isFinite()) {
            logInternalE("next: non-finite floorPrice=$floorPriceValue, no call made")
            return null
        }

        // Every call made while nothing is active rebuilds the cold list, so the queue restarts
        // from its cold entries each time until a call becomes active.
        if (!context.anyActiveCalls() && coldMode != ColdModeBehavior.DEFAULT) {
            enterColdMode()
        }

        // An exhausted cold list hands control back to normal trimming and recomputation in
        // nextInternal.
        if (isCold && prices.isEmpty()) {
            isCold = false
        }

        return nextInternal(context, floorPriceValue)
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) = synchronized(lock) {
        logInternal("update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result")
        val bid = requestedPrice.toDouble()
        val dynamicFill = result is AdCallResult.Fill
        val dynamicPrice = (result as? AdCallResult.Fill)?.price?.toDouble()
        // A non-finite requested or fill price drops the whole outcome, so neither the penalty box
        // nor either model sees it.
        if (!bid.isFinite() || dynamicPrice != null && !dynamicPrice.isFinite()) {
            logInternalE("update: non-finite price ignored, requested=$bid, price=$dynamicPrice")
            return@synchronized
        }
        updateState(bid, dynamicFill, dynamicPrice)
        logInternal("update: context=${contextData()}")
    }

    /**
     * Resets in-memory state to the constructor values, deletes every persisted key, and rebuilds
     * the price list from the fresh EMA model.
     */
    override fun clearState() = synchronized(lock) {
        logInternal("clearState")
        mode = HybridMode.EMA
        bayesian = null
        penaltyBox = PenaltyBox(false)
        fillsInMode = 0
        fillPrices = mutableListOf()
        ema.emaPrice = initialPrice
        ema.highestFloor = initialPrice * (1.0 + ema.adjustment)
        isCold = false
        previousFloorPrice = null
        dirty = false
        calls = 0
        removePersistedState()
        recompute()
    }

    /**
     * outputExt is ignored; events carry the same snapshot that the logs print.
     */
    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any?> = synchronized(lock) {
        contextData()
    }

    /**
     * Short-keyed snapshot of config and live state; "fC" adds back the one floor subtracted for
     * the EMA model, and the Bayesian fields are null in EMA mode.
     */
    private fun contextData(): Map<String, Any?> = buildMap {
        put("v", CONTEXT_VERSION)
        put("t", "hybrid")
        put("iP", initialPrice)
        put("cM", coldMode.name)
        put("eA", ema.emaAlpha)
        put("a", ema.adjustment)
        put("fC", ema.nFloors + 1)
        put("sFP", ema.safeFloorPercent)
        put("fTS", nFillsSwitch)
        put("tFRs", bayesianCfg.targetFillRates)
        put("lR", bayesianCfg.learningRate)
        put("pS", bayesianCfg.priorStrength)
        put("oZT", (bayesianCfg.outlierZThreshold as Double?))
        put("m", if (mode == HybridMode.BAYESIAN) MODE_BAYESIAN else MODE_EMA)
        put("nC", calls)
        put("fIM", fillsInMode)
        put("eP", ema.emaPrice)
        put("hF", ema.highestFloor)
        put("fPs", fillPrices.toList())
        put("mu", (bayesian?.mu as Double?))
        put("lS", (bayesian?.logSigma as Double?))
        put("sg", (bayesian?.sigma() as Double?))
        put("muP", (bayesian?.muPrior as Double?))
        put("muPS", (bayesian?.muPriorStd as Double?))
        put("sgP", (bayesian?.sigmaPrior as Double?))
        put("sgPS", (bayesian?.sigmaPriorStd as Double?))
        put("nO", (bayesian?.nObs as Int?))
    }

    /**
     * EMA values are restored on their own; the Bayesian model is restored only when nFillsSwitch
     * is set, the stored mode is bayesian and both mu and logSigma are finite, with nObs
     * defaulting to 0 and sigma taken as exp(logSigma), so logSigma 0 gives sigma 1.
     */
    private fun restorePersistedState() {
        stateStore.getBigDecimal(emaPriceKey)?.toDouble()
            ?.takeIf(Double::isFinite)?.let { ema.emaPrice = it }
        stateStore.getBigDecimal(highestFloorKey)?.toDouble()
            ?.takeIf(Double::isFinite)?.let { ema.highestFloor = it }

        if (nFillsSwitch != null && stateStore.getString(modeKey) == MODE_BAYESIAN) {
            val mu = stateStore.getBigDecimal(muKey)?.toDouble()
            val logSigma = stateStore.getBigDecimal(logSigmaKey)?.toDouble()
            val nObs = stateStore.getBigDecimal(nObsKey)?.toInt() ?: 0
            if (mu != null && mu.isFinite() && logSigma != null && logSigma.isFinite()) {
                bayesian = HybridBayesianMode.seeded(
                    mu = mu,
                    sigma = exp(logSigma),
                    nObs = nObs,
                )
                mode = HybridMode.BAYESIAN
            }
        }
    }

    /**
     * With nFillsSwitch null and no Bayesian model, the mode and Bayesian keys are left untouched;
     * restorePersistedState ignores them in that case anyway.
     */
    private fun persistState() {
        stateStore.putBigDecimal(emaPriceKey, BigDecimal.valueOf(ema.emaPrice))
        stateStore.putBigDecimal(highestFloorKey, BigDecimal.valueOf(ema.highestFloor))

        val bayesian = bayesian
        if (bayesian != null) {
            stateStore.putString(modeKey, MODE_BAYESIAN)
            stateStore.putBigDecimal(muKey, BigDecimal.valueOf(bayesian.mu))
            stateStore.putBigDecimal(logSigmaKey, BigDecimal.valueOf(bayesian.logSigma))
            stateStore.putBigDecimal(nObsKey, BigDecimal.valueOf(bayesian.nObs.toLong()))
        } else if (nFillsSwitch != null) {
            stateStore.putString(modeKey, MODE_EMA)
            stateStore.remove(muKey)
            stateStore.remove(logSigmaKey)
            stateStore.remove(nObsKey)
        }
    }

    private fun removePersistedState() {
        stateStore.remove(modeKey)
        stateStore.remove(emaPriceKey)
        stateStore.remove(highestFloorKey)
        stateStore.remove(muKey)
        stateStore.remove(logSigmaKey)
        stateStore.remove(nObsKey)
    }

    /**
     * Bayesian floors use the shared config with the target fill rates; EMA floors come from the
     * EMA model's own bounds.
     */
    internal fun activeFloors(): List<Double> = when (mode) {
        HybridMode.BAYESIAN -> checkNotNull(bayesian) { "Bayesian mode implies bayesian != null" }.getFloors(bayesianCfg)
        HybridMode.EMA -> ema.getFloors()
    }

    private fun recompute() {
        prices = activeFloors().toMutableList()
    }

    /**
     * Recomputes only when marked dirty, so a partly drained queue survives across calls.
     */
    internal fun ensurePrices() {
        if (dirty) {
            recompute()
            dirty = false
        }
    }

    /**
     * If the floor price has changed since the last call, remove any prices that
     * are below it (they're dead). Called from [next].
     */
    internal fun adjustForExternalFloor(floorPrice: Double) {
        require(floorPrice.isFinite()) { "floorPrice must be finite, got $floorPrice" }

        // The first floor seen is only recorded and marks the list dirty for a full rebuild; a
        // repeated floor changes nothing, and a changed floor trims without recomputing, so prices
        // 1.0, 1.5 and 2.0 with a new floor 1.2 leave 1.5 and 2.0.
        val previous = previousFloorPrice
        if (previous == null) {
            previousFloorPrice = floorPrice
            dirty = true
            return
        }
        if (previous == floorPrice) return

        logInternal("adjustForExternalFloor: floorPrice $previous -> $floorPrice, trimming prices below new floor")
        previousFloorPrice = floorPrice
        prices.removeAll { it < floorPrice }
    }

    internal fun updateState(requestedPrice: Double, filled: Boolean, price: Double?) {
        require(requestedPrice.isFinite()) { "requestedPrice must be finite, got $requestedPrice" }
        require(price?.isFinite() ?: true) { "price must be finite, got $price" }

        // Check penalty box first -- it tracks which thresholds are being rejected
        penaltyBox.record(
            requestedPrice = requestedPrice.toBigDecimal(),
            result = if (filled) AdCallResult.Fill(price?.toBigDecimal()) else AdCallResult.NoFill,
        )
        // The penalty box records every outcome, but only Bayesian mode can be reverted by it.
        val shouldRevert = mode == HybridMode.BAYESIAN && penaltyBox.isActive

        val stayInBayesian = mode == HybridMode.BAYESIAN && !shouldRevert

        // Fills use max(fill price, floor); a fill without a price falls back to the
        // floor only while staying in Bayesian mode. No-fills use the floor.
        val max =
            if (filled && price != null) {
                // A fill counts at no less than the requested floor: a fill at 1.8 on a request of
                // 2.0 is treated as 2.0.
                maxOf(price, requestedPrice)
            } else if (filled && stayInBayesian) {
                requestedPrice
            } else if (!filled) {
                requestedPrice
            } else {
                // A fill without a price gives null outside Bayesian continuation: in EMA mode the
                // update then returns at the null check without counting the fill, and on a revert
                // the EMA bounds are skipped and fillPrices starts empty.
                null
            }

        // The EMA bounds take this outcome before the revert, a fill seeds the new fillPrices with
        // it, and dirty makes the next call serve EMA floors.
        if (shouldRevert) {
            logInternal("updateState: penalty box tripped, reverting to EMA")
            max?.let { ema.updateBounds(it, filled) }
            revertToEma(if (filled) max else null)
            dirty = true
            persistState()
            return
        }

        // Returning here also skips persistState.
        if (max == null) return
        ema.updateBounds(max, filled)

        // Fills go through onFill; a Bayesian no-fill above epsilon updates the posterior as a
        // rejection and then the prior from the rejected floor, while a no-fill at price 0 leaves
        // the model alone.
        if (filled) {
            onFill(max, requestedPrice)
        } else if (mode == HybridMode.BAYESIAN && requestedPrice > NO_DEMAND_FLOOR_EPSILON) {
            posteriorStep(requestedPrice, filled = false)
            checkNotNull(bayesian).updatePriorFromFloor(bayesianCfg, requestedPrice)
        }
        // No-fill in EMA mode: prices already updated via ema.updateBounds above.

        if (filled) dirty = true
        // Only fills mark the queue dirty, so after a no-fill the remaining cached prices are
        // still served.
        persistState()
    }

    /**
     * Callers must be in Bayesian mode; otherwise checkNotNull throws IllegalStateException.
     */
    internal fun posteriorStep(
        price: Double,
        filled: Boolean,
    ) = checkNotNull(bayesian) { "Bayesian mode implies bayesian != null" }.updatePosterior(
        cfg = bayesianCfg,
        price = price,
        filled = filled,
    )

    /**
     * Records a fill. In Bayesian mode an outlier reverts to EMA, otherwise the posterior
     * and prior are updated. In EMA mode fill prices are collected until [nFillsSwitch]
     * fills switch to Bayesian mode.
     */
    private fun onFill(
        value: Double,
        floorPrice: Double,
    ) {
        // Counted in either mode, but Bayesian mode never compares it, and a revert resets it.
        fillsInMode++
        when (mode) {
            HybridMode.BAYESIAN -> {
                // An outlier fill skips the posterior update and becomes the first sample of the
                // new EMA phase.
                if (checkNotNull(bayesian).isOutlier(bayesianCfg, value)) {
                    revertToEma(value)
                } else {
                    posteriorStep(value, filled = true)
                    // The cleared floor updates the prior
                    checkNotNull(bayesian).updatePriorFromFloor(bayesianCfg, floorPrice)
                }
            }

            HybridMode.EMA -> {
                // With nFillsSwitch null the model stays in EMA for good and fills are not
                // collected.
                val threshold = nFillsSwitch ?: return
                if (value > NO_DEMAND_FLOOR_EPSILON) fillPrices.add(value)
                // Equality works because enterBayesian resets the counter to zero right after the
                // switch.
                if (fillsInMode == threshold) enterBayesian()
            }
        }
    }

    /**
     * The fresh penalty box means rejections recorded in EMA mode do not count toward a revert;
     * the price list is rebuilt because updateState marks it dirty after this fill.
     */
    private fun enterBayesian() {
        logInternal("enterBayesian")
        bayesian = HybridBayesianMode.fromSamples(
            fillPrices = fillPrices,
            emaPrice = ema.emaPrice,
        )
        mode = HybridMode.BAYESIAN
        fillPrices.clear()
        fillsInMode = 0
        penaltyBox = PenaltyBox(false)
    }

    /**
     * Drops the Bayesian model, keeps the EMA bounds as they are, and restarts sample collection.
     */
    private fun revertToEma(value: Double?) {
        logInternal("revertToEma: value=$value")
        bayesian = null
        mode = HybridMode.EMA

        fillPrices =
            if (value != null && value > NO_DEMAND_FLOOR_EPSILON) {
                mutableListOf(value)
            } else {
                mutableListOf()
            }

        fillsInMode = 0
        penaltyBox = PenaltyBox(false)
    }

    /**
     * Lists are drained from the end, and nextInternal still raises each entry to the floor and
     * cached price, so a 0.0 entry requests at least the floor.
     */
    private fun enterColdMode() {
        logInternal("entering cold mode")
        isCold = true
        dirty = false

        when (coldMode) {
            // Serves one request and then empties, handing back to normal pricing.
            ColdModeBehavior.ZERO_FIRST -> {
                prices = mutableListOf(0.0)
            }

            // Serves the first active floor, then 0.0.
            ColdModeBehavior.SAFE_ZERO -> {
                dirty = true
                ensurePrices()
                prices = mutableListOf(0.0, prices[0])
            }

            // Serves the last floor, then the second to last, then the first, then 0.0.
            ColdModeBehavior.EMA_SAFE_ZERO -> {
                dirty = true
                ensurePrices()
                prices = mutableListOf(0.0, prices[0], prices[prices.size - 2], prices[prices.size - 1])
            }

            ColdModeBehavior.DEFAULT -> {
                // No-op: skip cold mode, proceed to nextInternal with normal bounds
                isCold = false
            }
        }
        logInternal("enterColdMode: $coldMode -> prices=$prices")
    }

    /**
     * Returns the next ad call paired with the price to request.
     *
     * The price is never below [floorPrice] or the highest cached price.
     */
    private fun nextInternal(context: PriceDiscoveryContext, floorPrice: Double): Pair<AdCall, BigDecimal>? {
        if (!isCold) {
            adjustForExternalFloor(floorPrice)
            ensurePrices()
        }

        // Reached after draining or trimming everything; a full rebuild ignores the floor until
        // the next floor change trims again.
        if (prices.isEmpty()) {
            logInternal("next: prices empty, resetting")
            dirty = true
            ensurePrices()
        }

        // Take the last remaining price
        val localPrice = prices.last()

        // Picking a call happens before removal, so a missing or non-dynamic call leaves the queue
        // unchanged.
        val adCall = context.randomAdCall
        if (adCall == null) {
            logInternal("next: no ad call in pool")
            return null
        }

        if (adCall.callType !is AdCallType.Dynamic) {
            logInternalE("next: ${adCall.callType} calls not supported, adCallID=${adCall.id}")
            return null
        }

        // max(localPrice, floorPrice, cachedPrice)
        val effectivePrice =
            maxOf(localPrice, floorPrice).let { max ->
                context.highestCachedPrice?.let { maxOf(max, it.toDouble()) } ?: max
            }

        // The returned price is the largest of entry, floor and cached price: entry 1.5, floor 2.0
        // and cached 2.4 request 2.4.
        prices.removeAt(prices.size - 1)
        calls++
        return adCall to BigDecimal.valueOf(effectivePrice)
    }

    private fun logInternal(log: String) {
        YoLog.d("HybridDynamicPriceDiscovery", log)
    }

    private fun logInternalE(log: String) {
        YoLog.e("HybridDynamicPriceDiscovery", log)
    }

    private companion object {
        /**
         * These strings are stored under modeKey and compared on restore, so changing them makes
         * stored modes unreadable.
         */
        const val MODE_EMA = "ema"
        const val MODE_BAYESIAN = "bayesian"

        /** Epsilon below which fill prices are treated as "no demand". */
        const val NO_DEMAND_FLOOR_EPSILON = 1e-9

        /** Version of the context data format. */
        const val CONTEXT_VERSION = "1.0.0"
    }

    /**
     * Strategy for what prices to inject when there are no active calls.
     *
     * Defaults to [DEFAULT] -- skips cold mode entirely, proceeding with normal
     * bounds.
     */
    enum class ColdModeBehavior {
        /**
         * Not entered by next; every other value starts a cold list when no calls are active.
         */
        DEFAULT,
        ZERO_FIRST,
        SAFE_ZERO,
        EMA_SAFE_ZERO,

        ;

        companion object {
            /**
             * Matching is exact and case-sensitive; null, unknown strings and "DEFAULT" all give
             * DEFAULT.
             */
            fun fromBackendValue(value: String?): ColdModeBehavior = when (value) {
                "ZERO_FIRST" -> ZERO_FIRST
                "SAFE_ZERO" -> SAFE_ZERO
                "EMA_SAFE_ZERO" -> EMA_SAFE_ZERO
                else -> DEFAULT
            }
        }
    }

    /**
     * Which model supplies floors; switched only by enterBayesian, revertToEma,
     * restorePersistedState and clearState.
     */
    enum class HybridMode { EMA, BAYESIAN }
}
