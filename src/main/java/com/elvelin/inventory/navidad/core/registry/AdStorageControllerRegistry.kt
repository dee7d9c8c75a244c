/*
 * Hands out storage controllers per ad unit from three independent caches and creates each one
 * with a factory chosen by ad type. The three getters differ only in which map they use. Asking
 * for a unit's getInstance, getRtbInstance and getPreRtbInstance controller therefore yields three
 * separate objects built the same way.
 */
package com.elvelin.inventory.navidad.core.registry

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl
import java.util.concurrent.ConcurrentHashMap

class AdStorageControllerRegistry(
    private val defaultControllerFactory: AdStorageControllerImpl.Factory,
    private val bannerControllerFactory: BannerAdStorageController.Factory,
    private val mrecControllerFactory: MrecAdStorageController.Factory,
) {
    // Each cache holds its own storage controller per ad unit.
    private val cache = ConcurrentHashMap<AdUnits, AdStorageController>()

    private val rtbCache = ConcurrentHashMap<AdUnits, AdStorageController>()

    private val preRtbCache = ConcurrentHashMap<AdUnits, AdStorageController>()

    fun getInstance(adUnit: AdUnits): AdStorageController {
        return cache.getOrPut(adUnit) {
            createInstance(adUnit)
        }
    }
    fun getRtbInstance(adUnit: AdUnits): AdStorageController {
        return rtbCache.getOrPut(adUnit) {
            createInstance(adUnit)
        }
    }

    fun getPreRtbInstance(adUnit: AdUnits): AdStorageController {
        return preRtbCache.getOrPut(adUnit) {
            createInstance(adUnit)
        }
    }

    /**
     * Banner and MREC units get their dedicated factories, and every other type, such as
     * interstitial or rewarded, falls to the default factory. Because it runs inside getOrPut, a
     * race can make it run more than once for a unit, while only one result is kept.
     */
    private fun createInstance(adUnit: AdUnits): AdStorageController {
        return when (adUnit.type) {
            AdTypes.BANNER -> {
                bannerControllerFactory.create(adUnit)
            }

            AdTypes.MREC -> {
                mrecControllerFactory.create(adUnit)
            }

            else -> {
                defaultControllerFactory.create(adUnit)
            }
        }
    }
}
