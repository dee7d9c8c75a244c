/*
 * Posts one lifecycle event on a background coroutine to the lifecycle endpoint of the resolved
 * base URL, flagged as child-directed or not. The call returns before the send, and the send's
 * result is ignored.
 */
package com.elvelin.inventory.navidad.a11.telemetry.delivery

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LifecycleTelemetryDispatcherImpl @Inject constructor(
  @DefaultCoroutineScope
  private val scope: CoroutineScope,
  private val sender: TelemetrySender,
  private val baseUrlResolver: A11TelemetryBaseUrlResolver,
  private val configService: A11ConfigService,
  private val privacyService: A11PrivacyService
) : LifecycleTelemetryDispatcher {

  override fun dispatch(jweBody: String, unencryptedBody: String) {
    scope.launch {
      // If no config has loaded yet, or the config has no telemetry section, the event is dropped
      // without a trace.
      val config = configService.a11Config.value ?: return@launch
      if (config.telemetryConfig == null) return@launch

      // A missing base URL also drops the event, with no retry.
      val baseUrl = baseUrlResolver.resolve() ?: return@launch
      val url = TelemetryUrl.build(baseUrl, TelemetryEndpoint.LIFECYCLE.path, privacyService.isChildDirected())

      sender.post(url, jweBody, unencryptedBody)
    }
  }
}
