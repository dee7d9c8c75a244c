/*
 * Builds a failure telemetry event from environment info, publisher-provided signals and telemetry
 * identity, then serializes it to a JSON string.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject

class FailurePayloadBuilderImpl
@Inject
constructor(
  private val environmentInfo: EnvironmentInfo,
  private val ppsContext: A11PublisherProvidedSignalsContext,
  private val instanceProvider: A11TelemetryInstanceProvider,
) : FailurePayloadBuilder {

  // Moshi finds the generated FailureEventPayloadJsonAdapter through the @JsonClass annotation, so
  // the output uses the payload's short keys.
  private val adapter: JsonAdapter<FailureEventPayload> =
    Moshi.Builder().build().adapter(FailureEventPayload::class.java)

  override fun build(errorMessage: String?, detailedDataEnabled: Boolean): String {
    // This is called once per build, so each payload carries its own sequence number.
    val sequenceNumber = instanceProvider.nextSequenceNumber()
    val appKey = AppKeyHolder.appKey
    val sdkVersion = environmentInfo.libraryVersion
    val appId = environmentInfo.appId
    val appVersion = environmentInfo.appVersionName
    val userId = instanceProvider.instanceId
    val countryCodeFeed = environmentInfo.countryCode
    val publisherProvidedId = ppsContext.userId.value

    val eventData =
      if (detailedDataEnabled) {
        // With detailed data on, a null message becomes an empty "eM" entry; with it off, data
        // stays null and no message text is included.
        mapOf("eM" to (errorMessage ?: ""))
      } else {
        null
      }

    val payload =
      FailureEventPayload(
        sequenceNumber = sequenceNumber,
        appKey = appKey,
        sdkVersion = sdkVersion,
        appId = appId,
        appVersion = appVersion,
        userId = userId,
        countryCode = countryCodeFeed,
        publisherProvidedId = publisherProvidedId,
        failReason = FailReason.BAD_REQUEST,
        data = eventData,
      )

    return adapter.toJson(payload)
  }
}
