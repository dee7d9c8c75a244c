/*
 * Assembles the init telemetry event from environment, privacy, publisher-signal and instance
 * data, then serialises it with a Moshi adapter for InitEventPayload. build reads current values
 * each time it runs, so the string reflects state at the moment of the call. eventId and deviceOs
 * are never passed, so they take the payload constructor's defaults.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.elvelin.felis.core.info.AdvertisingIdInfo
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject

class InitPayloadBuilderImpl @Inject constructor(
    private val environmentInfo: EnvironmentInfo,
    private val privacyService: A11PrivacyService,
    private val ppsContext: A11PublisherProvidedSignalsContext,
    private val instanceProvider: A11TelemetryInstanceProvider,
) : InitPayloadBuilder {

    /**
     * Created once per builder, from a plain Moshi instance with no added adapters.
     */
    private val adapter = Moshi.Builder().build().adapter(InitEventPayload::class.java)

    override suspend fun build(): String {
        // Only a true child-directed answer suppresses the ID; null counts as not child-directed.
        // Otherwise the ID is dropped when limit ad tracking is enabled, so advertisingId ends up
        // null in either case.
        val advertisingIdInfo = if (privacyService.isChildDirected() == true) {
            null
        } else {
            environmentInfo.requireAdvertisingIdInfo()
                ?.takeUnless(AdvertisingIdInfo::isLimitAdTrackingEnabled)
        }
        val screen = environmentInfo.deviceInfo.screenProperties

        // Each call to build takes a fresh sequence number from instanceProvider, so a built
        // payload that is thrown away still uses up a number.
        val payload = InitEventPayload(
            sequenceNumber = instanceProvider.nextSequenceNumber(),
            appKey = AppKeyHolder.appKey,
            sdkVersion = environmentInfo.libraryVersion,
            appId = environmentInfo.appId,
            appVersion = environmentInfo.appVersionName,
            userId = instanceProvider.instanceId,
            countryCode = environmentInfo.countryCode,
            publisherProvidedId = ppsContext.userId.value,
            privacySettings = privacySettings(),
            deviceMake = environmentInfo.deviceInfo.manufacturer,
            deviceModel = environmentInfo.deviceInfo.model,
            deviceOsVersion = environmentInfo.deviceInfo.osVersion,
            deviceWidth = screen.width,
            deviceHeight = screen.height,
            deviceLanguage = environmentInfo.appLanguage,
            advertisingId = advertisingIdInfo?.id,
        )

        return adapter.toJson(payload)
    }

    /**
     * Child-directed takes precedence: when isChildDirected is true the result is child_directed
     * whatever doNotSell holds. When doNotSell is null and the app is not child-directed, the
     * result is null and the payload's privacySettings stays null.
     */
    private fun privacySettings(): String? =
        when {
            privacyService.isChildDirected() == true -> "child_directed"
            privacyService.doNotSell.value == true -> "do_not_sell_is_true"
            privacyService.doNotSell.value == false -> "do_not_sell_is_false"
            else -> null
        }
}
