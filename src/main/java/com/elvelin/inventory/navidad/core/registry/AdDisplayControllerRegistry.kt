/*
 * Hands out one display controller per ad unit and per ad format, building it on the first request
 * and returning the same instance after that. Each format has its own concurrent map keyed by
 * AdUnits, so a unit requested under two formats gets two separate controllers, even where both
 * are the same class. The collaborators passed to the constructor are shared by every controller
 * built here. Banner and MREC controllers also receive per-unit parts from the storage registry
 * and from factories. Entries are never removed, so every controller lives as long as this
 * registry.
 */
package com.elvelin.inventory.navidad.core.registry

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayController
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayControllerImpl
import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl
import com.elvelin.inventory.navidad.ads.mrec.MrecAdDisplayController
import com.elvelin.inventory.navidad.ads.mrec.MrecAdDisplayControllerImpl
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer
import com.elvelin.inventory.navidad.ads.natives.NativeAdDisplayControllerImpl
import com.elvelin.inventory.navidad.ads.natives.NativeBaseAdDisplayController
import com.elvelin.inventory.navidad.ads.splash.SplashAdDisplayControllerImpl
import com.elvelin.inventory.navidad.ads.splash.SplashBaseAdDisplayController
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.display.FullpageAdDisplayController
import com.elvelin.inventory.navidad.core.display.FullpageAdDisplayControllerImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Two AdDisplayRegistry instances are injected: bannerAdDisplayRegistry is used only for banner
 * controllers, and adDisplayRegistry for every other format.
 */
class AdDisplayControllerRegistry(
    private val adDisplayRegistry: AdDisplayRegistry,
    private val adUnitResultProcessor: AdUnitResultProcessor,
    private val adStorageControllerRegistry: AdStorageControllerRegistry,
    private val taskExecutorService: TaskExecutorService,
    private val appServices: AppServices,
    private val displayStateControllerFactory: NonFullscreenContainerDisplayStateController.Factory,
    private val bannerAdDisplayRegistry: AdDisplayRegistry,
    private val bannerAdUnitResultProcessor: BannerAdUnitResultProcessor,
    private val bannerAdContainerChoreographerFactory: BannerAdContainerChoreographerImpl.Factory,
    private val mrecAdContainerChoreographerFactory: MrecAdContainerChoreographer.Factory,
    private val appLifecycleProvider: AppLifecycleProvider
) {

    /**
     * The interstitial, rewarded and game-wall-grid maps hold the same controller type but are
     * kept apart, so a lookup for one format never returns an instance built for another.
     */
    private val cacheInterstitialAdDisplayController: ConcurrentHashMap<AdUnits, FullpageAdDisplayController> = ConcurrentHashMap()

    private val cacheBannerAdDisplayController: ConcurrentHashMap<AdUnits, BannerAdDisplayController> = ConcurrentHashMap()

    private val cacheRewardedAdDisplayController: ConcurrentHashMap<AdUnits, FullpageAdDisplayController> = ConcurrentHashMap()

    private val cacheMrecAdDisplayController: ConcurrentHashMap<AdUnits, MrecAdDisplayController> = ConcurrentHashMap()

    private val cacheNativeAdDisplayController: ConcurrentHashMap<AdUnits, NativeBaseAdDisplayController> = ConcurrentHashMap()

    /**
     * The splash and hot-splash maps are also separate, so one ad unit can have two independent
     * SplashAdDisplayControllerImpl instances at once.
     */
    private val cacheSplashAdDisplayController: ConcurrentHashMap<AdUnits, SplashBaseAdDisplayController> = ConcurrentHashMap()

    private val cacheHotSplashAdDisplayController: ConcurrentHashMap<AdUnits, SplashBaseAdDisplayController> = ConcurrentHashMap()

    private val cacheGameWallGridAdDisplayController: ConcurrentHashMap<AdUnits, FullpageAdDisplayController> = ConcurrentHashMap()


    fun getInterstitialAdDisplayController(
        adUnit: AdUnits
    ): FullpageAdDisplayController {
        // On a ConcurrentMap, getOrPut reads first. On a miss it builds a controller and stores it
        // with putIfAbsent. If two threads miss together, both may construct one, but every caller
        // gets back the single instance that was stored.
        return cacheInterstitialAdDisplayController.getOrPut(adUnit) {
            FullpageAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }

    fun getBannerAdDisplayController(
        adUnit: AdUnits
    ): BannerAdDisplayController {
        return cacheBannerAdDisplayController.getOrPut(adUnit) {
            // The storage-controller lookup and both factory create calls sit inside the lambda,
            // so they run only when the banner controller is first built. Banner controllers take
            // the banner-specific registry and result processor instead of the shared ones.
            BannerAdDisplayControllerImpl(
                adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                adDisplayRegistry = bannerAdDisplayRegistry,
                adUnitResultProcessor = bannerAdUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                bannerAdDisplayChoreographer = bannerAdContainerChoreographerFactory.create(adUnit),
                appServices = appServices,
                adUnit = adUnit,
                displayStateController = displayStateControllerFactory.create(
                    adUnit
                ),
                appLifecycleProvider = appLifecycleProvider
            )
        }
    }

    fun getRewardedAdDisplayController(
        adUnit: AdUnits
    ): FullpageAdDisplayController {
        return cacheRewardedAdDisplayController.getOrPut(adUnit) {
            // The arguments are identical to the interstitial case; only the separate cache keeps
            // the rewarded controller distinct for the same ad unit.
            FullpageAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }

    fun getMrecAdDisplayController(
        adUnit: AdUnits
    ): MrecAdDisplayController {
        return cacheMrecAdDisplayController.getOrPut(adUnit) {
            // Unlike banner, MREC uses the shared display registry and result processor and
            // receives no appLifecycleProvider. Like banner, it still gets a per-unit storage
            // controller, choreographer and display state controller, created only on a cache
            // miss.
            MrecAdDisplayControllerImpl(
                adStorageController = adStorageControllerRegistry.getInstance(adUnit),
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adContainerChoreographer = mrecAdContainerChoreographerFactory.create(
                    adUnit
                ),
                displayStateController = displayStateControllerFactory.create(
                    adUnit
                ),
                adUnit = adUnit
            )
        }
    }

    fun getNativeAdDisplayController(
        adUnit: AdUnits
    ): NativeBaseAdDisplayController {
        return cacheNativeAdDisplayController.getOrPut(adUnit) {
            // Native controllers receive only the shared collaborators: there is no storage
            // controller, choreographer or display state controller.
            NativeAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }

    fun getSplashAdDisplayController(
        adUnit: AdUnits
    ): SplashBaseAdDisplayController {
        return cacheSplashAdDisplayController.getOrPut(adUnit) {
            SplashAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }
    fun getHotSplashAdDisplayController(
        adUnit: AdUnits
    ): SplashBaseAdDisplayController {
        return cacheHotSplashAdDisplayController.getOrPut(adUnit) {
            // This builds the same class with the same arguments as getSplashAdDisplayController,
            // but it is cached in the hot-splash map, so its state is not shared with the plain
            // splash controller.
            SplashAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }
    fun getGameWallGridAdDisplayController(
        adUnit: AdUnits
    ): FullpageAdDisplayController {
        return cacheGameWallGridAdDisplayController.getOrPut(adUnit) {
            // This is the third format backed by FullpageAdDisplayControllerImpl. Its separate map
            // means the game-wall-grid, interstitial and rewarded controllers for one unit are
            // three different objects.
            FullpageAdDisplayControllerImpl(
                adDisplayRegistry = adDisplayRegistry,
                adUnitResultProcessor = adUnitResultProcessor,
                taskExecutorService = taskExecutorService,
                appServices = appServices,
                adUnit = adUnit
            )
        }
    }

}
