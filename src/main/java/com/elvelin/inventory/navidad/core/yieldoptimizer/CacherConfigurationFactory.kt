package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallInputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.AdMobDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.AdMobProPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.GenericDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.GenericFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.MediationGroup
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridUniversalPriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.NoFillConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.PriceDiscoveryUpdateOn
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.TimeoutGraceEma
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.QualityFirstRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.HybridDynamicConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds

/**
 * Creates the per-ad-unit instances that wire a placement's YieldOptimizerConfig into the
 * runtime — converting the wire-format AdCallConfigs into CacherConfiguration's AdCalls
 * (resolving the AdCallType and reading input-ext hints), picking the AdCacheRetriever
 * (based on whether priorityNetworks is empty), building the per-ad-unit PriceDiscovery,
 * and building the timeout-grace EMA Store that persists per ad unit.
 *
 * This factory tracks, per adUnitId, the *parsed* PriceDiscoveryConfig that the PriceDiscovery
 * was built from. On each `create()` call, if the new parsed config is equal to the cached
 * one, the existing PriceDiscovery instance is returned unchanged. If not equal, it is rebuilt.
 */
@Singleton
class CacherConfigurationFactory @Inject constructor(
    private val stateStore: PriceDiscoveryStateStore,
) {
    /**
     * Cached PriceDiscovery instances, keyed by ad unit ID. Each entry pairs the parsed
     * [PriceDiscoveryConfig] with the PriceDiscovery instance built from it.
     *
     * `create()` compares the input's parsed config against the cached entry's config:
     * - Same config → reuse the existing instance, preserving its state.
     * - Different config → rebuild.
     *
     * Entries are removed via [evict] / [evictAll].
     */
    private val cachedByAdUnit = ConcurrentHashMap<String, CachedDiscovery>()

    internal fun evict(adUnitId: String) {
        cachedByAdUnit.remove(adUnitId)
        logInternal("evict: adUnit=$adUnitId")
    }

    internal fun evictAll() {
        cachedByAdUnit.clear()
        logInternal("evictAll")
    }

    /**
     * Creates the runtime components for a given ad unit.
     * @param adUnitId The ad unit identifier used as per-ad-unit scope for state stores and the PriceDiscovery cache.
     * @param config The parsed config — its priceDiscoveryConfig drives cache reuse vs. rebuild.
     * @param adapterFactories Adapter factories keyed by ad call id; ad calls without a factory are dropped.
     * @param priorityNetworks Network names for the quality-first retriever.
     *   When empty, the simple retriever is used.
     */
    internal fun create(
        adUnitId: String,
        config: YieldOptimizerConfig,
        adapterFactories: Map<String, () -> AdAdapter?>,
        priorityNetworks: List<String> = emptyList(),
    ): CacherComponents {
        // The strategy is read from the incoming config, not the cached one, so ADMOB_PRO
        // validation and AdCallType resolution always follow the latest payload even when the
        // PriceDiscovery instance is reused.
        val activeStrategy = config.priceDiscoveryConfig.type
        // Ad calls without an adapter factory are dropped here, so they are neither validated,
        // turned into AdCalls, nor given an adapter; an empty factory map yields an empty adCalls
        // list rather than an error.
        val activeConfigs = config.adAdapterConfigs.filter { it.adCall in adapterFactories }
        // ADMOB_PRO requires every active ad call to carry the `mGK` placement key; a
        // misconfigured payload fails here, before any PriceDiscovery is built.
        if (activeStrategy == PriceDiscoveryStrategy.ADMOB_PRO) {
            requireMediationGroupKeys(activeConfigs)
        }
        val adCalls = activeConfigs.map { toAdCall(it, activeStrategy) }

        val cacherConfig = CacherConfiguration(
            adCalls = adCalls,
            maxConcurrentAdCalls = config.cacherConfig.maxConcurrentAdCalls,
            timeoutGrace = config.cacherConfig.timeoutGraceSeconds.seconds,
            timeoutGraceSigma = config.cacherConfig.timeoutGraceSigma,
            timeoutGraceEmaFactor = config.cacherConfig.timeoutGraceEmaFactor,
            // Backend may omit; default 0.3.
            timeoutGraceEmaAlpha = config.cacherConfig.timeoutGraceEmaAlpha ?: 0.3,
            notificationTimeout = config.cacherConfig.callbackTimeoutSeconds?.seconds,
            adCacheCapacityLimit = config.cacherConfig.adCacheCapacity,
            noFill = NoFillConfig(
                sleepAfterNoFillsEpsilon = config.cacherConfig.sleepAfterNoFillsEpsilon,
                epsilon = config.cacherConfig.epsilon,
                sleepAfterNoFillsGeneric = config.cacherConfig.sleepAfterNoFillsGeneric,
            ),
            minSettingFloorPriceThreshold = config.cacherConfig.minSettingFloorPriceThreshold,
            updateOn = PriceDiscoveryUpdateOn.fromBackendValue(config.cacherConfig.updateOn),
            ecpmUpdateCapOverride = config.cacherConfig.ecpmUpdateCap,
        )

        // Floors are taken from all adAdapterConfigs, not only the active ones, so a
        // PriceDiscovery may see price points for ad calls that have no adapter. If two configs
        // share an adCall id, toMap keeps the last one.
        val pricePoints = config.adAdapterConfigs
            .mapNotNull { adConfig ->
                adConfig.pricePoint?.let { adConfig.adCall to it }
            }
            .toMap()

        // The cache decision rests only on priceDiscoveryConfig; a change in price points alone,
        // with an equal priceDiscoveryConfig, reuses the old instance and its old floorPrices.
        val adUnitPriceDiscovery = priceDiscoveryFor(
            adUnitId = adUnitId,
            pdConfig = config.priceDiscoveryConfig,
            floorPrices = pricePoints,
        )
        // Keeps only factories whose id matches a built AdCall, so the adapters map and
        // cacherConfig.adCalls cover the same ids.
        val adapters = adapterFactories.filterKeys { id ->
            adCalls.any { it.id == id }
        }

        val adCacheRetriever = buildRetriever(priorityNetworks)

        // Per-ad-unit persisted EMA of show intervals lives in the same state store the
        // price discoveries use.
        val showIntervalEmaStore = StoredShowIntervalEma(stateStore, adUnitId)

        return CacherComponents(
            configuration = cacherConfig,
            priceDiscovery = adUnitPriceDiscovery,
            adapterFactories = adapters,
            retriever = adCacheRetriever,
            timeoutGraceEmaStore = showIntervalEmaStore,
        )
    }

    /**
     * Returns (or builds, or rebuilds) the PriceDiscovery instance for the given ad unit.
     *
     * The cached instance is reused when the parsed config equals the cached parsed config;
     * otherwise a new instance is built. When the previous strategy belongs to a different
     * state family than the new one, the previous instance's state is cleared first so
     * exploration state doesn't leak across families.
     */
    private fun priceDiscoveryFor(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery {
        val cached = cachedByAdUnit[adUnitId]
        // Equality relies on PriceDiscoveryConfig's equals; reuse keeps the instance and its
        // in-memory state across repeated create() calls for the same ad unit.
        if (cached != null && cached.config == pdConfig) {
            return cached.discovery
        }
        val cachedType = cached?.config?.type
        if (cachedType != null) {
            logInternal("adUnit=$adUnitId priceDiscovery: config changed, rebuilding")
        }
        // State is cleared only across state families; a rebuild within the same family starts the
        // new instance on the existing persisted state in stateStore.
        if (cachedType != null && cachedType.stateFamily != pdConfig.type.stateFamily) {
            logInternal(
                "adUnit=$adUnitId priceDiscovery: state family changed " +
                    "${cachedType.stateFamily} -> ${pdConfig.type.stateFamily}, clearing state",
            )
            // Cleared before building the replacement, so the fresh instance does not load state
            // left by the old family.
            cached.discovery.clearState()
        }
        // If building throws on a missing field, the old entry stays in the cache; the state may
        // already have been cleared by the step above.
        val fresh = buildPriceDiscovery(adUnitId, pdConfig, floorPrices)
        // The concurrent map makes each put safe, but the read-compare-put sequence is not atomic,
        // so two simultaneous create() calls for one ad unit can both build an instance and the
        // later put wins.
        cachedByAdUnit[adUnitId] = CachedDiscovery(pdConfig, fresh)
        return fresh
    }

    private fun buildPriceDiscovery(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery {
        val inner = buildInnerPriceDiscovery(adUnitId, pdConfig, floorPrices)
        // Wrapping happens after the inner instance is built, so every strategy's inner discovery,
        // hybrid or not, is what AdMobDynamicPriceDiscovery wraps.
        return wrapWithAdMobIfNeeded(pdConfig, inner)
    }

    private fun buildInnerPriceDiscovery(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery = when (pdConfig.type) {
        // FIXED uses only the backend order and the pricePoint floors; it reads no other field of
        // pdConfig.
        PriceDiscoveryStrategy.FIXED -> GenericFixedPriceDiscovery(pdConfig.adCallOrder, floorPrices)
        // maxWaterfallCalls is applied afterwards by wrapWithAdMobIfNeeded (see buildPriceDiscovery).
        PriceDiscoveryStrategy.DYNAMIC_SEARCH_POINTS -> GenericDynamicPriceDiscovery(
            searchPoints = pdConfig.searchPoints
                ?: error("DYNAMIC_SEARCH_POINTS strategy requires searchPoints"),
            defaultPrice = pdConfig.defaultPrice
                ?: error("DYNAMIC_SEARCH_POINTS strategy requires defaultPrice"),
            adUnitId = adUnitId,
            stateStore = stateStore,
            // Defaults to false when the backend doesn't ship the field.
            penaltyBoxForced = pdConfig.penaltyBoxForced ?: false,
        )
        // The hybrid sub-config key is passed so error messages name the backend field that is
        // missing.
        PriceDiscoveryStrategy.DYNAMIC_HYBRID -> buildHybridDynamic(adUnitId = adUnitId, hybrid = pdConfig.hybridDynamicConfig ?: error("DYNAMIC_HYBRID strategy requires hDC config"), configKey = HYBRID_DYNAMIC_CONFIG_KEY)
        PriceDiscoveryStrategy.FIXED_HYBRID -> {
            val fHc = pdConfig.fixedHybridConfig
                ?: error("FIXED_HYBRID strategy requires fHC config")
            // The inner hybrid state is stored under the FIXED_HYBRID key, kept apart from
            // standalone DYNAMIC_HYBRID state.
            HybridFixedPriceDiscovery(
                inner = buildHybridDynamic(
                    adUnitId = adUnitId,
                    hybrid = fHc.toHybridDynamicConfig(),
                    configKey = FIXED_HYBRID_CONFIG_KEY,
                ),
                snapPercent = fHc.snapPercent ?: 0.0,
                floorPrices = floorPrices,
            )
        }
        PriceDiscoveryStrategy.UNIVERSAL_HYBRID -> {
            val uHc = pdConfig.universalHybridConfig
                ?: error("UNIVERSAL_HYBRID strategy requires uHC config")
            // A missing snapPercentWide falls back to snapPercent, and both default to 0.0; for
            // example snapPercent 0.1 with no wide value gives wide 0.1.
            HybridUniversalPriceDiscovery(
                inner = buildHybridDynamic(adUnitId, uHc.toHybridDynamicConfig(), UNIVERSAL_HYBRID_CONFIG_KEY),
                snapPercent = uHc.snapPercent ?: 0.0,
                snapPercentWide = uHc.snapPercentWide ?: (uHc.snapPercent ?: 0.0),
                fixedSearchDepthOnNoFill = uHc.fixedSearchDepthOnNoFill ?: 0,
                floorPrices = floorPrices,
            )
        }
        PriceDiscoveryStrategy.ADMOB_PRO -> {
            val aMPC = pdConfig.adMobProConfig
                ?: error("ADMOB_PRO strategy requires aMPC config")
            // An empty mediation group list is treated like an absent one and fails.
            val groupConfigs = aMPC.mediationGroups
                ?.takeIf { it.isNotEmpty() }
                ?: error("ADMOB_PRO strategy requires $ADMOB_PRO_CONFIG_KEY.mGs")
            // Any group without a price point fails the whole build and names that group's id.
            val groups = groupConfigs.map { g -> MediationGroup(g.id, g.pricePoint ?: error("mediation group '${g.id}' requires pP")) }
            val defaultSnapPercent = aMPC.snapPercent ?: 0.0
            val inner = buildHybridDynamic(adUnitId, aMPC.toHybridDynamicConfig(), ADMOB_PRO_CONFIG_KEY)
            // The mediation groups' price points serve as the fixed floors map of the inner
            // HybridUniversalPriceDiscovery. defaultSnapPercent is reused for the wide-mode
            // value when snapPercentWide isn't shipped.
            AdMobProPriceDiscovery(
                groups = groups,
                inner = HybridUniversalPriceDiscovery(
                    inner = inner,
                    snapPercent = defaultSnapPercent,
                    snapPercentWide = aMPC.snapPercentWide ?: defaultSnapPercent,
                    fixedSearchDepthOnNoFill = aMPC.fixedSearchDepthOnNoFill ?: 0,
                    floorPrices = groups.associate { it.id to it.price },
                ),
            )
        }
    }

    /** Shared hybrid-dynamic strategy wiring — used standalone and inside the FIXED_HYBRID,
     * UNIVERSAL_HYBRID and ADMOB_PRO strategies. */
    private fun buildHybridDynamic(
        adUnitId: String,
        hybrid: HybridDynamicConfig,
        configKey: String,
    ): HybridDynamicPriceDiscovery = HybridDynamicPriceDiscovery(
        coldMode = HybridDynamicPriceDiscovery.ColdModeBehavior.fromBackendValue(hybrid.coldModeBehavior),
        price = (hybrid.price ?: error("hybrid price discovery requires $configKey.p")).toDouble(),
        emaAlpha = hybrid.emaAlpha ?: error("hybrid price discovery requires $configKey.eA"),
        adjustment = hybrid.adjustment ?: error("hybrid price discovery requires $configKey.a"),
        nFloors = hybrid.explorationFloors ?: error("hybrid price discovery requires $configKey.eF"),
        safeFloorPercent = hybrid.safeFloorPercent ?: error("hybrid price discovery requires $configKey.sFP"),
        nFillsSwitch = hybrid.fillsToSwitch,
        targetFillRates = hybrid.targetFillRates,
        learningRate = hybrid.learningRate ?: error("hybrid price discovery requires $configKey.lR"),
        priorStrength = hybrid.priorStrength ?: error("hybrid price discovery requires $configKey.pS"),
        outlierZThreshold = hybrid.outlierZThreshold,
        adUnitId = adUnitId,
        stateStore = stateStore,
    )

    /**
     * Optionally stacks [AdMobDynamicPriceDiscovery] onto the built PriceDiscovery when the
     * config carries `maxWaterfallCalls`. Skipped for the strategies in [NEVER_ADMOB_WRAPPED]:
     * [PriceDiscoveryStrategy.FIXED], [PriceDiscoveryStrategy.FIXED_HYBRID] and
     * [PriceDiscoveryStrategy.ADMOB_PRO].
     */
    private fun wrapWithAdMobIfNeeded(
        pdConfig: PriceDiscoveryConfig,
        inner: PriceDiscovery,
    ): PriceDiscovery {
        // An absent maxWaterfallCalls means no wrap for every strategy.
        val maxWfCalls = pdConfig.maxWaterfallCalls ?: return inner
        if (pdConfig.type in NEVER_ADMOB_WRAPPED) return inner
        return AdMobDynamicPriceDiscovery(inner, maxWfCalls)
    }

    /**
     * Converts wire AdCallConfig to CacherConfiguration's AdCall.
     * Resolves the [AdCallType] from the active strategy + the per-call
     * `pricePoint` from the wire config — see [resolveCallType] for the three-way split.
     * Reads the per-call input-ext hint from `placement.wCPs`.
     * Missing adapterLoadTimeout / maxAgeSeconds fall back to AdCall.DEFAULT_*.
     */
    private fun toAdCall(config: AdCallConfig, strategy: PriceDiscoveryStrategy): AdCall {
        val callType = resolveCallType(config, strategy)
        // Fallbacks apply per ad call, so one config may mix shipped and default values.
        val timeout = config.adapterLoadTimeout ?: AdCall.DEFAULT_AD_CALL_TIMEOUT
        val maxAge = config.maxAgeSeconds?.seconds ?: AdCall.DEFAULT_MAX_AGE
        val inputExt = resolveInputExt(config)
        return AdCall(
            id = config.adCall,
            callType = callType,
            loadTimeout = timeout,
            maxAge = maxAge,
            inputExt = inputExt,
        )
    }

    /**
     * Resolves the AdCallType for a single ad configuration. Three branches:
     * - `ADMOB_PRO` strategy: every ad call is in the mediation set, regardless of its pricePoint.
     * - `pricePoint` present: backend pinned an exact per-call floor.
     * - `pricePoint` absent: backend signalled "discover dynamically".
     */
    private fun resolveCallType(config: AdCallConfig, strategy: PriceDiscoveryStrategy): AdCallType = when {
        // Checked first, so under ADMOB_PRO a shipped pricePoint does not make the call Fixed.
        strategy == PriceDiscoveryStrategy.ADMOB_PRO -> AdCallType.AdMobPro
        config.pricePoint != null -> AdCallType.Fixed(config.pricePoint)
        else -> AdCallType.Dynamic
    }

    /**
     * Misconfiguration check for the ADMOB_PRO contract: every ad call must carry a non-blank
     * `mGK` placement key. Throws listing the ad calls that lack it.
     */
    private fun requireMediationGroupKeys(configs: List<AdCallConfig>) {
        // Blank values count as missing, as do absent keys. The listed ids are the adCall names,
        // all collected before throwing.
        val missing = configs.filter { it.placement[MEDIATION_GROUP_KEY].isNullOrBlank() }.map { it.adCall }
        if (missing.isNotEmpty()) {
            error(
                "ADMOB_PRO strategy requires p.$MEDIATION_GROUP_KEY on every ad call, " +
                    "missing on $missing",
            )
        }
    }

    /**
     * Parses `placement.wCPs` (a JSON-encoded `List<Double>` of floors, if the backend
     * shipped one) into the type-safe [AdCallInputExt] hint. Returns `null` when the field is
     * absent, blank, or doesn't decode to a non-empty list of numbers.
     */
    private fun resolveInputExt(config: AdCallConfig): AdCallInputExt? {
        // Placement values are strings; the floors list arrives as encoded JSON text.
        val raw = config.placement[WF_PRICE_POINTS_KEY]?.takeIf { it.isNotBlank() } ?: return null
        // Malformed JSON, a JSON null, or an empty list all give null instead of throwing, so a
        // bad hint never fails create().
        val floorsDouble = runCatching { Json.parser.fromJson<List<Double>?>(WF_PRICE_POINTS_TYPE, raw) }
            .getOrNull()
            .orEmpty()
            .takeIf { it.isNotEmpty() }
            ?: return null
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 becomes 0.1 rather
        // than its exact binary expansion.
        val floors = floorsDouble.map { BigDecimal.valueOf(it) }
        return AdCallInputExt.AdMob(floors)
    }

    /**
     * Picks the retriever for the cache-first path. Empty [priorityNetworks] selects the
     * simple retriever; otherwise the quality-first retriever is built with those networks.
     */
    private fun buildRetriever(priorityNetworks: List<String>): AdCacheRetriever = if (priorityNetworks.isEmpty()) {
        // A new retriever is built on every create() call; retrievers are not cached per ad unit.
        SimpleRetriever()
    } else {
        QualityFirstRetriever(priorityNetworks)
    }

    private fun logInternal(msg: String) {
        YoLog.d("CacherConfigurationFactory", msg)
    }

    /** Adapter exposing [PriceDiscoveryStateStore] as a [TimeoutGraceEma.Store], scoped per-adUnit. */
    private class StoredShowIntervalEma(
        private val stateStore: PriceDiscoveryStateStore,
        adUnitId: String,
    ) : TimeoutGraceEma.Store {
        /**
         * The key is derived from adUnitId, so each ad unit persists its own show-interval EMA.
         */
        private val key = PriceDiscoveryStateStore.showIntervalEmaKey(adUnitId)
        /**
         * A stored value that doesn't parse as a double loads as null rather than throwing.
         */
        override fun load(): Double? = stateStore.getString(key)?.toDoubleOrNull()
        override fun save(value: Double) = stateStore.putString(key, value.toString())
    }

    /** Cached PriceDiscovery plus the parsed config that it was built from — used by [priceDiscoveryFor]
     * to detect rebuild triggers (config changed). */
    private data class CachedDiscovery(
        val config: PriceDiscoveryConfig,
        val discovery: PriceDiscovery,
    )

    private companion object {
        const val MEDIATION_GROUP_KEY = "mGK"

        // Backend keys: placement keys of AdCallConfig and sub-config keys of PriceDiscoveryConfig.
        const val WF_PRICE_POINTS_KEY = "wCPs"
        const val HYBRID_DYNAMIC_CONFIG_KEY = "hDC"
        const val FIXED_HYBRID_CONFIG_KEY = "fHC"
        const val UNIVERSAL_HYBRID_CONFIG_KEY = "uHC"
        const val ADMOB_PRO_CONFIG_KEY = "aMPC"

        /** Strategies that never receive the [AdMobDynamicPriceDiscovery] wrap, regardless of
         * `pdConfig.maxWaterfallCalls`. */
        val NEVER_ADMOB_WRAPPED = setOf(
            PriceDiscoveryStrategy.FIXED,
            PriceDiscoveryStrategy.FIXED_HYBRID,
            PriceDiscoveryStrategy.ADMOB_PRO,
        )

        /**
         * Boxed Double is used so the Moshi adapter targets List<Double>, matching the cast in
         * resolveInputExt.
         */
        val WF_PRICE_POINTS_TYPE: Type = Types.newParameterizedType(List::class.java, Double::class.javaObjectType)
    }
}
