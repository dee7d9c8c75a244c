/*
 * Turns a LifecycleEvent into a LifecycleEventPayload by copying its fields and adding the next
 * sequence number, install id, app key, environment details, config variant and publisher-provided
 * user id. Payloads are then serialized with a Moshi adapter. Each build call consumes one
 * sequence number, so building the same event twice gives two different numbers.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject

/** Projects a [LifecycleEvent] onto the full per-instance payload schema. */
class LifecyclePayloadBuilderImpl @Inject constructor(
    private val environmentInfo: EnvironmentInfo,
    private val configService: A11ConfigService,
    private val ppsContext: A11PublisherProvidedSignalsContext,
    private val instanceProvider: A11TelemetryInstanceProvider,
) : LifecyclePayloadBuilder {

    /**
     * The adapter is created once per builder and reused for every toJson call.
     */
    private val adapter: JsonAdapter<LifecycleEventPayload> = Moshi.Builder().build()
        .adapter(LifecycleEventPayload::class.java)

    override fun build(event: LifecycleEvent, detailedDataEnabled: Boolean): LifecycleEventPayload {
        // The config state is read once so that the source check and the variant come from the
        // same snapshot.
        val configState = configService.configState.value

        // The variant is only reported when the config did not come from the STATIC source.
        val remoteVariant = configState.config
            ?.takeIf { configState.source != ConfigSource.STATIC }
            ?.variant

        // The data field is dropped unless detailedDataEnabled is true; every other event field is
        // copied as it is.
        return LifecycleEventPayload(
            eventId = event.eventId,
            sequenceNumber = instanceProvider.nextSequenceNumber(),
            durationMillis = event.durationMillis,
            adUnit = event.adUnit,
            sdkAdapter = event.sdkAdapter,
            adAdapterId = event.adAdapterId,
            failReason = event.failReason,
            adInfo = event.adInfo,
            data = event.data.takeIf { detailedDataEnabled },
            appKey = AppKeyHolder.appKey,
            sdkVersion = environmentInfo.libraryVersion,
            appId = environmentInfo.appId,
            appVersion = environmentInfo.appVersionName,
            userId = instanceProvider.instanceId,
            variant = remoteVariant,
            countryCode = environmentInfo.countryCode,
            publisherProvidedId = ppsContext.userId.value,
        )
    }

    override fun toJson(payload: LifecycleEventPayload): String =
        adapter.toJson(payload)
}
