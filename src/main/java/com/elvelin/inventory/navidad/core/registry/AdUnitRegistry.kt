/*
 * Hands out one ad unit object per ad type and unit id. On first request it builds the unit from
 * an AdUnits key plus selector and display controllers fetched from the two controller registries,
 * then returns the cached object afterwards. The getters share nothing except the injected
 * dependencies, and each type has its own map, so the same id asked for under two types yields two
 * separate objects.
 */
package com.elvelin.inventory.navidad.core.registry

import android.content.Context

import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdUnit
import com.elvelin.inventory.navidad.ads.gamewallgrid.GameWallGridAdUnit
import com.elvelin.inventory.navidad.ads.interstitials.core.InterstitialAdUnit
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdUnit
import com.elvelin.inventory.navidad.ads.natives.core.NativeAdUnit
import com.elvelin.inventory.navidad.ads.rewarded.core.RewardedAdUnit
import com.elvelin.inventory.navidad.ads.splash.core.HotSplashAdUnit
import com.elvelin.inventory.navidad.ads.splash.core.SplashAdUnit
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.MainImmediateCoroutineDispatcher

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Singleton scope makes these maps app-wide, and nothing ever removes an entry, so every unit
 * built here lives as long as this registry.
 */
@Singleton
class AdUnitRegistry @Inject constructor(
    private val selectorControllerRegistry: AdSelectorControllerRegistry,
    private val displayControllerRegistry: AdDisplayControllerRegistry,
    private val appContext: Context,
    @param:DefaultCoroutineScope private val appScope: CoroutineScope,
    @param:MainImmediateCoroutineDispatcher private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService
) {
    // Cache instances to avoid recreation
    private val cacheInterstitialAdUnit = ConcurrentHashMap<String, AdType.Interstitial>()
    private val cacheBannerAdUnit = ConcurrentHashMap<String, AdType.Banner>()
    private val cacheRewardedAdUnit = ConcurrentHashMap<String, AdType.Rewarded>()
    private val cacheMrecAdUnit = ConcurrentHashMap<String, AdType.Mrec>()
    private val cacheNativeAdUnit = ConcurrentHashMap<String, AdType.Native>()
    private val cacheSplashAdUnit = ConcurrentHashMap<String, AdType.Splash>()
    /**
     * This map is separate from the splash map although both hold AdType.Splash, so an id
     * requested as both splash and hot splash gets two distinct units with different AdTypes in
     * their keys.
     */
    private val cacheHotSplashAdUnit = ConcurrentHashMap<String, AdType.Splash>()
    private val cacheGameWallGridAdUnit = ConcurrentHashMap<String, AdType.GameWallGrid>()

    /**
     * ConcurrentHashMap.getOrPut is check-then-insert: two threads missing at once may both run
     * the builder, but only the first stored result is kept and returned to both, so the losing
     * build leaves its fetched controllers unused.
     */
    fun getInterstitialAdUnit(unitId: String) = cacheInterstitialAdUnit.getOrPut(unitId) {
        // For example, calling getInterstitialAdUnit("x") twice returns the same object, and
        // AdUnits("x", INTERSTITIAL) is built only on the first miss.
        val adUnit = AdUnits(unitId, AdTypes.INTERSTITIAL)
        InterstitialAdUnit(
            adUnit,
            selectorControllerRegistry.getInstance(adUnit),
            displayControllerRegistry.getInterstitialAdDisplayController(adUnit),
            appScope,
            mainDispatcher,
            lifecycleTelemetry,
        )
    }

    /**
     * Banner and rewarded units take their selector from dedicated getters while the other types
     * use getInstance; banner also receives the application context, as MREC does.
     */
    fun getBannerAdUnit(unitId: String) = cacheBannerAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.BANNER)
        BannerAdUnit(
            adUnit,
            selectorControllerRegistry.getBannerInstance(adUnit),
            displayControllerRegistry.getBannerAdDisplayController(adUnit),
            appContext,
            appScope,
            mainDispatcher,
            lifecycleTelemetry,
        )
    }

    fun getRewardedAdUnit(unitId: String) = cacheRewardedAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.REWARDED)
        RewardedAdUnit(
            adUnit,
            selectorControllerRegistry.getRewardedInstance(adUnit),
            displayControllerRegistry.getRewardedAdDisplayController(adUnit),
            appScope,
            mainDispatcher,
            lifecycleTelemetry,
        )
    }

    fun getMrecAdUnit(unitId: String) = cacheMrecAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.MREC)
        MrecAdUnit(
            adUnit,
            selectorControllerRegistry.getInstance(adUnit),
            displayControllerRegistry.getMrecAdDisplayController(adUnit),
            appContext,
            appScope,
            mainDispatcher,
            lifecycleTelemetry,
        )
    }

    /**
     * Native, splash, hot splash and game wall grid units receive only the key and the two
     * controllers, with no scope, dispatcher, telemetry or context.
     */
    fun getNativeAdUnit(unitId: String) = cacheNativeAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.NATIVE)

        NativeAdUnit(
            adUnit,
            selectorControllerRegistry.getInstance(adUnit),
            displayControllerRegistry.getNativeAdDisplayController(adUnit)
        )
    }

    fun getSplashAdUnit(unitId: String) = cacheSplashAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.SPLASH)

        SplashAdUnit(
            adUnit,
            selectorControllerRegistry.getInstance(adUnit),
            displayControllerRegistry.getSplashAdDisplayController(adUnit)
        )
    }

    fun getHotSplashAdUnit(unitId: String) = cacheHotSplashAdUnit.getOrPut(unitId) {
        val adUnit = AdUnits(unitId, AdTypes.HOT_SPLASH)

        HotSplashAdUnit(
            adUnit,
            selectorControllerRegistry.getInstance(adUnit),
            displayControllerRegistry.getHotSplashAdDisplayController(adUnit)
        )
    }

    fun getGameWallGridAdUnit(unitId: String) = cacheGameWallGridAdUnit.getOrPut(unitId) {
        val adUnits = AdUnits(unitId, AdTypes.GAME_WALL_GRID)
        GameWallGridAdUnit(
            adUnits,
            selectorControllerRegistry.getInstance(adUnits),
            displayControllerRegistry.getGameWallGridAdDisplayController(adUnits)
        )
    }
}
