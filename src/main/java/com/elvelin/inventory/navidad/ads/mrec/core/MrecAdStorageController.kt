/*
 * Holds the MREC storage controller, built through Dagger assisted injection: the ad unit comes
 * from the Factory call and AppServices from the graph. Its one override sends an "adp-ad-closed"
 * lifecycle telemetry event when an ad is dismissed.
 */
package com.elvelin.inventory.navidad.ads.mrec.core

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class MrecAdStorageController @AssistedInject constructor(
    private val appServices: AppServices,
    @Assisted adUnit: AdUnits,
) : AdStorageControllerImpl(adUnit) {

    override fun fireDismissedEvent(adAdapter: AdAdapter, adShownTime: Long) {
        if (adAdapter != null) {
            val requestContext = adAdapter.requestContext
            // Without a request context there are no timestamps, so no event is sent.
            if (requestContext != null) {
                // The reported duration is adEndedTimestamp minus adShowResolvedTimestamp, so
                // 12500 and 10000 give 2500.
                appServices.lifecycleTelemetry.emit(
                    adapterLifecycleEvent(
                        "adp-ad-closed",
                        adAdapter,
                        requestContext.adEndedTimestamp -
                                requestContext.adShowResolvedTimestamp,
                    )
                )
            }
        }
    }

    /**
     * Callers pass the ad unit for each instance they create.
     */
    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits): MrecAdStorageController
    }
}
