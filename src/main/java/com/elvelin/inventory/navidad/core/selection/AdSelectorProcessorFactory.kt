/*
 * Builds the selector processors for one ad unit, one for each ad adapter that has a matching
 * adapter config. Each public createInstances call indexes the configs by provider id and turns
 * each matched config into an AdSelectorProcessor.Types value through
 * resolveAdSelectorProcessorType. It then hands off to a builder chosen by adUnit.type, which
 * picks the processor class from that type. The builder fetches the storage controllers the
 * processor needs from the injected AdStorageControllerRegistry, the only state the factory holds.
 * Adapters with no config are dropped, and so are type and ad-type pairs a builder does not
 * support; an empty outcome comes back as null rather than an empty list.
 */
package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.DefaultAdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.HbLoaderAdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.HbPreLoaderAdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.HbRendererAdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.TailMediationSelectorProcessor
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import javax.inject.Inject

/**
 * Holds nothing but the registry, so one instance can serve any number of calls. Every processor
 * it builds gets its storage controllers by handing the same adUnit to the registry, and every
 * processor made in one createInstances call shares that call's taskExecutorService.
 */
class AdSelectorProcessorFactory @Inject constructor(
    private val adStorageControllerRegistry: AdStorageControllerRegistry
) {

    /**
     * Builds processors for a selector config. Output order follows adAdapters, not
     * adAdapterConfigs. An adapter is skipped when no config shares its adProviderId, or when the
     * builder for adUnit.type returns null for its type. Example: on a REWARDED unit, adapters A,
     * B and C with configs for A (resolving to HB_LOADER) and C (resolving to TM) yield an
     * HbLoaderAdSelectorProcessor for A and a TailMediationSelectorProcessor for C, in that order,
     * and B is left out.
     */
    fun createInstances(
        config: NavidAdConfig.AdSelectorConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>? {
        // Returns before the config is read, so an empty adapter list gives null, the same answer
        // as a list where nothing matched.
        if (adAdapters.isEmpty()) {
            return null
        }
        // Indexing by provider id makes each adapter lookup one map hit. If two configs share an
        // id, associateBy keeps the later one, so the earlier config never affects the result.
        val configMap = config.adAdapterConfigs.associateBy { adAdapterConfig ->
            adAdapterConfig.adProviderId
        }
        // mapNotNull removes two kinds of entry: adapters with no config (through the labelled
        // return on the lookup) and pairs for which createInstance returns null. takeIf then turns
        // an empty list into null, so callers have one case to test for "nothing to run".
        return adAdapters
            .mapNotNull { adAdapter ->
                val adAdapterConfig = configMap[adAdapter.adProviderId] ?: return@mapNotNull null
                // The processor type comes only from the config's factoryImplementation. The
                // adapter supplies the provider id used for matching and is passed unchanged into
                // the processor it is paired with.
                createInstance(
                    type = resolveAdSelectorProcessorType(adAdapterConfig),
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }
            .takeIf { instances ->
                instances.isNotEmpty()
            }
    }

    /**
     * Runs the same matching and build steps as the AdSelectorConfig overload, reading
     * adAdapterConfigs from a block item config instead. A change to the matching or null rules
     * has to be made in both overloads to keep them in step.
     */
    fun createInstances(
        config: NavidAdConfig.BlockItemConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>? {
        // An empty adapter list gives null here too, before any config lookup.
        if (adAdapters.isEmpty()) {
            return null
        }
        // As in the other overload, the last config wins when an adProviderId repeats.
        val configMap = config.adAdapterConfigs.associateBy { adAdapterConfig ->
            adAdapterConfig.adProviderId
        }
        // Adapters with no config or no supported processor are dropped, and an empty list becomes
        // null.
        return adAdapters
            .mapNotNull { adAdapter ->
                val adAdapterConfig = configMap[adAdapter.adProviderId] ?: return@mapNotNull null
                createInstance(
                    type = resolveAdSelectorProcessorType(adAdapterConfig),
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }
            .takeIf { instances ->
                instances.isNotEmpty()
            }
    }

    /**
     * Collapses the many adapter factory implementations into the five processor types. The when
     * is used as an expression and has no else branch, so it must list every AdAdapterFactoryImpls
     * value. A new value will not compile until it is mapped here. Example: a config whose
     * factoryImplementation converts to S2S gets COMMON, and one that converts to TM gets
     * TAIL_MEDIATION.
     */
    private fun resolveAdSelectorProcessorType(adAdapterConfig: NavidAdConfig.AdAdapterConfig): AdSelectorProcessor.Types {
        // Converts the config's factoryImplementation into the AdAdapterFactoryImpls value that
        // the when below switches on. The branches cover enum values only, with no null case.
        val type = AdAdapterFactoryImpls.convertFromBeToType(adAdapterConfig.factoryImplementation)
        return when (type) {
            // These six implementations all share the plain processor type, which later gets only
            // the main storage controller.
            AdAdapterFactoryImpls.DEFAULT,
            AdAdapterFactoryImpls.MEDIATION,
            AdAdapterFactoryImpls.OFFLINE,
            AdAdapterFactoryImpls.HB,
            AdAdapterFactoryImpls.S2S,
            AdAdapterFactoryImpls.DSP -> {
                // COMMON is the only type every builder turns into a DefaultAdSelectorProcessor.
                AdSelectorProcessor.Types.COMMON
            }

            // HB_LOADER maps to the processor type of the same name. Whether it then gets a
            // pre-RTB controller depends on the ad type's builder, not on this mapping.
            AdAdapterFactoryImpls.HB_LOADER -> {
                AdSelectorProcessor.Types.HB_LOADER
            }

            // HB_RENDERER maps one to one. Every builder reached from createInstance turns it into
            // a processor with the main and RTB controllers.
            AdAdapterFactoryImpls.HB_RENDERER -> {
                AdSelectorProcessor.Types.HB_RENDERER
            }

            // HB_PRE_LOADER maps one to one here, but only the banner, interstitial and rewarded
            // builders turn it into a processor. For every other ad type the adapter is dropped.
            AdAdapterFactoryImpls.HB_PRE_LOADER -> {
                AdSelectorProcessor.Types.HB_PRE_LOADER
            }

            // TM is the only implementation that selects TAIL_MEDIATION.
            AdAdapterFactoryImpls.TM -> {
                AdSelectorProcessor.Types.TAIL_MEDIATION
            }

            // EXPRESS_SPLASH has its own branch but gives the same COMMON result as the group
            // above.
            AdAdapterFactoryImpls.EXPRESS_SPLASH -> {
                AdSelectorProcessor.Types.COMMON
            }

            // NIMBUS also resolves to COMMON through a separate branch.
            AdAdapterFactoryImpls.NIMBUS -> {
                AdSelectorProcessor.Types.COMMON
            }
        }
    }

    /**
     * Routes to a builder by the ad unit's type, and the builder then picks the processor class
     * from the resolved type. This when also has no else, so each AdTypes value needs a branch
     * here. MREC goes to createTTFVMrecProcessor, and each of the other seven goes to the builder
     * named after its ad type.
     */
    private fun createInstance(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // The result can be null when the chosen builder has no processor for the given type;
        // mapNotNull in createInstances removes such entries.
        return when (adUnit.type) {
            // Banner, interstitial and rewarded units are the three whose builders accept
            // HB_PRE_LOADER and give HB_LOADER a pre-RTB storage controller.
            AdTypes.BANNER -> {
                createDefaultBannerProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Interstitial follows exactly the same type-to-processor mapping as banner.
            AdTypes.INTERSTITIAL -> {
                createDefaultInterstitialProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Rewarded also keeps the full mapping with pre-RTB support.
            AdTypes.REWARDED -> {
                createDefaultRewardedProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // The native, splash, hot splash, MREC and game wall grid builders all return null for
            // HB_PRE_LOADER and build HB_LOADER with a null pre-RTB controller.
            AdTypes.NATIVE -> {
                createDefaultNativeProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Splash uses the reduced mapping with no pre-RTB controller.
            AdTypes.SPLASH -> {
                createDefaultSplashProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Hot splash has its own builder, but its mapping matches the splash builder case by
            // case.
            AdTypes.HOT_SPLASH -> {
                createHotSplashProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // MREC units use the TTFV builder, which maps every type the same way as the native
            // and splash builders.
            AdTypes.MREC -> {
                createTTFVMrecProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Game wall grid uses the reduced mapping as well.
            AdTypes.GAME_WALL_GRID -> {
                createDefaultGameWallGridProcessor(
                    type = type,
                    adUnit = adUnit,
                    adAdapter = adAdapter,
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Banner builder. COMMON takes only the main storage controller. HB_LOADER takes the main, RTB
     * and pre-RTB controllers, and HB_PRE_LOADER the main and pre-RTB ones. HB_RENDERER and
     * TAIL_MEDIATION take the main and RTB ones. Every type yields a processor, so this builder
     * never returns null, even though its declared return type allows it.
     */
    private fun createDefaultBannerProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // No else branch, so a new AdSelectorProcessor.Types value has to be handled in every
        // builder in this class before it compiles.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                // Registry lookups are made inside each branch, so only the controllers that the
                // chosen processor takes are requested from the registry.
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // HbLoaderAdSelectorProcessor is the only processor here that takes all three
            // controllers: main, RTB and pre-RTB.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService
                )
            }

            // The pre-loader is given the pre-RTB controller instead of the RTB one, alongside the
            // main controller.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                HbPreLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The renderer takes the main and RTB controllers and no pre-RTB one.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the same pair of main and RTB controllers as the renderer.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Interstitial builder. Its mapping matches the banner builder case by case, including a
     * pre-RTB controller for HB_LOADER and a processor for HB_PRE_LOADER, so it never returns
     * null.
     */
    private fun createDefaultInterstitialProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // The same five cases must be covered here as in every other builder.
        return when (type) {
            // The plain processor is built with only the main storage controller.
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader gets all three registry controllers here, as for banner.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // HB_PRE_LOADER is supported for interstitial units, with the main and pre-RTB
            // controllers.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                HbPreLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The renderer gets the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation gets the main and RTB controllers, as in every builder.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(
                        adUnit
                    ),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Game wall grid builder. HB_LOADER gets no pre-RTB controller, and HB_PRE_LOADER gives no
     * processor, so a pre-loader config on this ad type leaves its adapter out of the list.
     * COMMON, HB_RENDERER and TAIL_MEDIATION match the banner builder.
     */
    private fun createDefaultGameWallGridProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Returns null for exactly one of the five types.
        return when (type) {
            // Same single-controller plain processor as in the other builders.
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is built with preRtbStorageController set to null, and the registry's
            // pre-RTB instance is never requested for this ad type.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // Returning null is how this builder reports an unsupported pairing. createInstances
            // filters it out, and if it was the only candidate the whole call returns null.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Rewarded builder. Like banner and interstitial, it supports HB_PRE_LOADER and gives
     * HB_LOADER a pre-RTB controller, so every type yields a processor.
     */
    private fun createDefaultRewardedProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // All five cases produce a processor here.
        return when (type) {
            // The plain processor takes only the main controller.
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader takes the main, RTB and pre-RTB controllers from the registry.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService
                )
            }

            // The pre-loader takes the main and pre-RTB controllers.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                HbPreLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    preRtbStorageController = adStorageControllerRegistry.getPreRtbInstance(
                        adUnit
                    ),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Native builder. Its mapping matches game wall grid: the loader has no pre-RTB controller,
     * and HB_PRE_LOADER yields null, so such adapters are dropped.
     */
    private fun createDefaultNativeProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            // The plain processor takes only the main controller.
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is passed a null pre-RTB controller for native units.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // Unsupported for native units, so the adapter is filtered out by createInstances.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Splash builder. It uses the same reduced mapping as native: no pre-RTB controller for the
     * loader and null for HB_PRE_LOADER.
     */
    private fun createDefaultSplashProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is passed a null pre-RTB controller for splash units.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Unsupported for splash units, so the adapter is dropped.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Hot splash builder. Its mapping matches the splash builder, so a pre-loader config again
     * leaves its adapter out.
     */
    private fun createHotSplashProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is passed a null pre-RTB controller for hot splash units.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService,
                )
            }

            // Unsupported for hot splash units, so the adapter is dropped.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Uses the reduced mapping: a null pre-RTB controller for HB_LOADER, null for HB_PRE_LOADER,
     * and the banner builder's choices for the other three types.
     */
    private fun createTTFVBannerProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is built without a pre-RTB controller.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // No processor for HB_PRE_LOADER here.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Maps types the same way as the TTFV banner builder above, with no pre-RTB support.
     */
    private fun createTTFVInlineBannerProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is built without a pre-RTB controller.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // No processor for HB_PRE_LOADER here.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Builder used for MREC units. Its mapping matches the native and splash builders, so an MREC
     * adapter configured as a pre-loader is dropped, and an MREC loader never gets a pre-RTB
     * controller.
     */
    private fun createTTFVMrecProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The MREC loader is built with a null pre-RTB controller.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // Returning null here removes MREC pre-loader adapters from the createInstances
            // result.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }

    /**
     * Uses the same reduced mapping as the TTFV builders: no pre-RTB controller and null for
     * HB_PRE_LOADER.
     */
    private fun createAdjBannerProcessor(
        type: AdSelectorProcessor.Types,
        adUnit: AdUnits,
        adAdapter: AdAdapter,
        taskExecutorService: TaskExecutorService,
    ): AdSelectorProcessor? {
        // Only the HB_PRE_LOADER case returns null.
        return when (type) {
            AdSelectorProcessor.Types.COMMON -> {
                DefaultAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // The loader is built without a pre-RTB controller.
            AdSelectorProcessor.Types.HB_LOADER -> {
                HbLoaderAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    preRtbStorageController = null,
                    taskExecutorService = taskExecutorService
                )
            }

            // No processor for HB_PRE_LOADER here.
            AdSelectorProcessor.Types.HB_PRE_LOADER -> {
                null
            }

            // The renderer takes the main and RTB controllers.
            AdSelectorProcessor.Types.HB_RENDERER -> {
                HbRendererAdSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }

            // Tail mediation takes the main and RTB controllers, as in every builder in this
            // class.
            AdSelectorProcessor.Types.TAIL_MEDIATION -> {
                TailMediationSelectorProcessor(
                    adAdapter = adAdapter,
                    adUnit = adUnit,
                    adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                    rtbStorageController = adStorageControllerRegistry.getRtbInstance(adUnit),
                    taskExecutorService = taskExecutorService,
                )
            }
        }
    }
}
