/*
 * Keeps banner ad results for one ad unit by specializing AdStorageControllerImpl. Dagger builds
 * it through the assisted Factory, with the ad unit given at creation and the other services
 * injected. Stored adapters are wrapped as BannerAdUnitResult, results are ordered by a
 * connectivity-aware comparator, and dismissals are reported as lifecycle telemetry.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import timber.log.Timber

class BannerAdStorageController
@AssistedInject constructor(private val appServices: AppServices,
                             connectivityObserver: ConnectivityObserver,
                             @Assisted adUnit: AdUnits)
    : AdStorageControllerImpl(adUnit) {

    // Every adapter stored here must be a BannerAdAdapter, because any other type makes the cast
    // throw ClassCastException.
    override fun createAdUnitResult(adAdapter: AdAdapter): BannerAdUnitResult {
        return BannerAdUnitResult(adAdapter as BannerAdAdapter)
    }

    override fun fireDismissedEvent(adAdapter: AdAdapter, adShownTime: Long) {
        Timber.d("$adUnit   Storage fireDismissedEvent(${adAdapter?.adProviderId}, adShownTime=$adShownTime) - Entry")
        // Telemetry is emitted only when the adapter has a request context. The reported duration
        // is adEndedTimestamp minus adShowResolvedTimestamp, for example 31000 - 1000 = 30000, and
        // the adShownTime argument is only logged.
        adAdapter?.requestContext?.let { requestContext ->
            appServices.lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    "adp-ad-closed",
                    adAdapter,
                    requestContext.adEndedTimestamp - requestContext.adShowResolvedTimestamp
                )
            )
        }
        Timber.d("$adUnit   Storage fireDismissedEvent() - Exit")
    }

    override val adUnitResultStateComparator: BannerAdUnitResultStateComparator

    init {
        adUnitResultStateComparator = BannerAdUnitResultStateComparator(connectivityObserver)
    }

    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits): BannerAdStorageController
    }
}
