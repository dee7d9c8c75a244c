package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Selects the ad call to serve for a calcPrice.
 *
 * Given the fixed slots' floor prices and the calcPrice, these rules are applied,
 * in order:
 *
 * 1. **Closest within tolerance** - the fixed call whose floor is the closest to
 *    calcPrice, on either side, but only if `|floor - calcPrice| <= calcPrice * sP`.
 * 2. **Highest below within the wide window** - failing 1, the highest fixed call
 *    with `floor <= calcPrice` and `floor >= calcPrice * (1 - sPW)`.
 * 3. **Random dynamic call** - failing 2, the random call at calcPrice.
 * 4. **Highest below calcPrice** - failing 3, the highest fixed call with
 *    `floor <= calcPrice` (however far below).
 * 5. **Cold reach-up** - failing 4, and only while no call is active, the cheapest
 *    fixed call above calcPrice.
 *
 * Fixed picks go through an adaptive step-down (see [selectWithHistory]): a candidate
 * whose floor is already in the no-fill history is stepped past to the next-lower
 * one, until an untried floor is found, no lower fixed slot remains, or the
 * history's search depth is used up.
 *
 * @param snapPercent sP - closest-within-tolerance band, clamped to [0, 1].
 * @param snapPercentWide sPW - wider down-band for the wide-window rule, clamped to [sP, 1].
 */
class CallSelector(snapPercent: Double, snapPercentWide: Double) {
    val snapPercent: Double = clamp(snapPercent, 0.0, "sP")
    /**
     * The lower bound is sP, so the wide window is never narrower than the
     * closest-within-tolerance band.
     */
    val snapPercentWide: Double = clamp(snapPercentWide, this.snapPercent, "sPW")
    private val snapMultiplier = BigDecimal.valueOf(this.snapPercent)
    /**
     * This is the fraction of calcPrice that the wide window reaches down to. For example, sPW=0.2
     * gives 0.8, so at calcPrice=10 the floors from 8 to 10 qualify.
     */
    private val wideRemainder = BigDecimal.ONE.subtract(BigDecimal.valueOf(this.snapPercentWide))

    /**
     * Selects the call to serve at [calcPrice], or null when no call qualifies.
     */
    fun select(context: PriceDiscoveryContext, calcPrice: BigDecimal): Pair<AdCall, BigDecimal>? =
        selectWithHistory(context, calcPrice, NoFillHistory(searchDepth = 0))

    /**
     * [select] with the adaptive step-down's memory: candidates whose floor is
     * already in [history] are stepped past, and the served fixed floor is
     * recorded into [history].
     */
    fun selectWithHistory(
        context: PriceDiscoveryContext,
        calcPrice: BigDecimal,
        history: NoFillHistory,
    ): Pair<AdCall, BigDecimal>? {
        val candidates = collectFixedCandidates(context)
        // This is computed once, before any rule runs, and only gates rule 5.
        val cold = !context.anyActiveCalls()
        ruleClosestInWindow(candidates, calcPrice)?.let { return serveFixed(candidates, history, Rule.NARROW_WINDOW, it) }
        ruleHighestInWideWindow(candidates, calcPrice)?.let { return serveFixed(candidates, history, Rule.WIDE_WINDOW, it) }
        // The dynamic call is served at calcPrice itself and skips both the step-down and the
        // history.
        context.getRandomDynamicCall()?.let { dynamic ->
            logInternal("rule 3: calcPrice=${calcPrice.toLogString()} -> dynamic call '${dynamic.id}'")
            return dynamic to calcPrice
        }
        ruleHighestBelow(candidates, calcPrice)?.let { return serveFixed(candidates, history, Rule.HIGHEST_BELOW, it) }
        // Reach up to a fixed call above calcPrice only while no call is active.
        if (cold) {
            ruleCheapestAbove(candidates, calcPrice)?.let { return serveFixed(candidates, history, Rule.COLD_REACH_UP, it) }
        }
        logInternal("no acceptable call for calcPrice=${calcPrice.toLogString()} (cold=$cold)")
        return null
    }

    /** Fixed slots in the pool, as (call, floorPrice) pairs. */
    private fun collectFixedCandidates(context: PriceDiscoveryContext): List<Pair<AdCall, BigDecimal>> {
        return context.poolAdCalls.mapNotNull { call ->
            val fixed = call.callType as? AdCallType.Fixed ?: return@mapNotNull null
            // A negative floor is only logged. It stays a candidate.
            if (fixed.floorPrice.signum() < 0) {
                logInternalE("fixed slot '${call.id}' has a negative floorPrice=${fixed.floorPrice.toLogString()}")
            }
            call to fixed.floorPrice
        }
    }

    // Ties on distance go to the LOWER floor, which keeps the pick deterministic.
    private fun ruleClosestInWindow(candidates: List<Pair<AdCall, BigDecimal>>, calcPrice: BigDecimal) =
        candidates.filter { (_, price) -> price.subtract(calcPrice).abs() <= calcPrice.multiply(snapMultiplier) }
            .minWithOrNull(compareBy({ it.second.subtract(calcPrice).abs() }, { it.second }))

    private fun ruleHighestInWideWindow(candidates: List<Pair<AdCall, BigDecimal>>, calcPrice: BigDecimal) =
        candidates.filter { (_, price) -> price <= calcPrice && price >= calcPrice.multiply(wideRemainder) }
            .maxByOrNull { it.second }

    private fun ruleHighestBelow(candidates: List<Pair<AdCall, BigDecimal>>, calcPrice: BigDecimal) =
        candidates.filter { (_, price) -> price <= calcPrice }.maxByOrNull { it.second }

    /** Cheapest fixed call OVER calcPrice - reach up only (see the cold guard above). */
    private fun ruleCheapestAbove(candidates: List<Pair<AdCall, BigDecimal>>, calcPrice: BigDecimal) =
        candidates.filter { (_, price) -> price > calcPrice }.minByOrNull { it.second }

    /**
     * The shared fixed-rule exit: runs the pick past the adaptive step-down,
     * records the served floor, and logs whether the step actually moved.
     */
    private fun serveFixed(
        candidates: List<Pair<AdCall, BigDecimal>>,
        noFills: NoFillHistory,
        rule: Rule,
        picked: Pair<AdCall, BigDecimal>,
    ): Pair<AdCall, BigDecimal> {
        val served = stepPastTried(candidates, noFills, picked)
        // compareTo ignores scale, so 5.0 and 5.00 count as the same floor and log as no step.
        if (served.second.compareTo(picked.second) == 0) {
            logInternal("${rule.label}: -> '${served.first.id}' at ${served.second.toLogString()}")
        } else {
            logInternal(
                "${rule.label}: '${picked.first.id}' at ${picked.second.toLogString()} " +
                    "was already tried since the last fill; stepped down to '${served.first.id}' " +
                    "at ${served.second.toLogString()}",
            )
        }
        // The floor actually served is recorded, not the original pick, so the next selection
        // steps past it.
        noFills.record(served.second)
        return served
    }

    /**
     * Steps DOWN from [picked] past floors already in [noFills], at most the
     * history's search depth times, stopping when no lower fixed slot remains.
     */
    private fun stepPastTried(
        candidates: List<Pair<AdCall, BigDecimal>>,
        noFills: NoFillHistory,
        picked: Pair<AdCall, BigDecimal>,
    ): Pair<AdCall, BigDecimal> {
        var served = picked
        repeat(noFills.searchDepth) {
            // An untried floor ends the search at once. Only floors already in the history cause a
            // step.
            if (!noFills.contains(served.second)) return served
            // The test is strictly lower, so another slot with an equal floor is never a step
            // target. When no lower slot exists, the last one reached is served.
            served = candidates.filter { (_, price) -> price < served.second }
                .maxByOrNull { it.second }
                ?: return served
        }
        return served
    }

    private fun clamp(value: Double, min: Double, name: String): Double {
        // NaN falls back to the minimum. Other values are forced into [min, 1].
        val clamped = if (value.isNaN()) min else value.coerceIn(min, 1.0)
        // This also logs for NaN, because NaN never equals itself.
        if (clamped != value) {
            logInternalE("$name=$value is outside [$min, 1], clamped to $clamped")
        }
        return clamped
    }

    private fun logInternal(message: String) = YoLog.d(LOG_COMPONENT, message)
    private fun logInternalE(message: String) = YoLog.e(LOG_COMPONENT, message)

    private enum class Rule(val label: String) {
        NARROW_WINDOW("rule 1"),
        WIDE_WINDOW("rule 2"),
        HIGHEST_BELOW("rule 4"),
        COLD_REACH_UP("rule 5"),
    }

    private companion object {
        const val LOG_COMPONENT = "CallSelector"
    }
}
