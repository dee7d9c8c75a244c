/*
 * Delivers init and failure events on background coroutines. Each event is retried until the
 * sender reports success or a fixed backoff schedule runs out. Each kind has its own job slot,
 * guarded by the instance lock. Only one delivery of each kind can be started, and it stays that
 * way until reset clears the slots, because a finished delivery never clears its own slot.
 */
package com.elvelin.inventory.navidad.a11.telemetry.delivery

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.connectivity.waitForNetwork
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver
import com.elvelin.inventory.navidad.a11.telemetry.logger.internalTelemetry
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class TelemetryDeliveryQueueImpl @Inject constructor(
  @DefaultCoroutineScope
  private val scope: CoroutineScope,
  private val sender: TelemetrySender,
  private val baseUrlResolver: A11TelemetryBaseUrlResolver,
  private val privacyService: A11PrivacyService,
  private val connectivityObserver: ConnectivityObserver
) : TelemetryDeliveryQueue {

  private var initJob: Job? = null
  private var failureJob: Job? = null

  @Synchronized
  override fun enqueueInit(jweBody: String, unencryptedBody: String) {
    // A repeat enqueue is ignored even after the earlier delivery succeeded or was dropped, since
    // only reset nulls this slot.
    if (initJob != null) return

    logInternal("enqueued ${TelemetryEndpoint.INIT.path}")

    initJob = scope.launch {
      deliver(TelemetryEndpoint.INIT, jweBody, unencryptedBody)
    }
  }

  @Synchronized
  override fun enqueueFailure(jweBody: String, unencryptedBody: String) {
    if (failureJob != null) return

    logInternal("enqueued ${TelemetryEndpoint.FAILURE.path}")

    failureJob = scope.launch {
      deliver(TelemetryEndpoint.FAILURE, jweBody, unencryptedBody)
    }
  }

  @Synchronized
  override fun reset() {
    if (initJob != null || failureJob != null) {
      logInternal("reset, cancelling in-flight retries")
    }
    // Cancelling stops a delivery at its next suspension, such as the network wait or the backoff
    // delay. Nulling the slots lets the next enqueue start a new delivery.
    initJob?.cancel()
    initJob = null
    failureJob?.cancel()
    failureJob = null
  }

  private suspend fun deliver(endpoint: TelemetryEndpoint, body: String, unencryptedBody: String) {
    var attempt = 0

    while (true) {
      // This log is written only when the network is down at this check, just before the wait
      // below.
      if (!connectivityObserver.isNetworkAvailable) {
        logInternal("${endpoint.name} retry paused, waiting for network")
      }

      connectivityObserver.waitForNetwork()

      // The URL is rebuilt on each attempt, so a changed base URL or child-directed flag applies
      // to retries. A null base URL counts as a failed attempt and uses up a retry.
      val url = baseUrlResolver.resolve()?.let {
        TelemetryUrl.build(it, endpoint.path, privacyService.isChildDirected())
      }

      if (url != null && sender.post(url, body, unencryptedBody)) {
        logInternal("${endpoint.name} event sent successfully ($url)")
        return
      }

      // For example, failures at attempts 0 to 3 wait 10, 20, 30 and 60 seconds. The next failure,
      // at attempt 4, drops the event, so there are at most five sends.
      if (attempt >= BACKOFF_DURATIONS.size) {
        logInternal(
          "${endpoint.name} retries exhausted after ${BACKOFF_DURATIONS.size} retries, " +
              "dropping event"
        )
        return
      }

      val delay = BACKOFF_DURATIONS[attempt]
      attempt++

      logInternal(
        "${endpoint.name} send failed, scheduling retry $attempt/${BACKOFF_DURATIONS.size} " +
            "in ${delay.inWholeSeconds}s"
      )

      delay(delay)
    }
  }

  private fun logInternal(log: String) {
    Timber.internalTelemetry.d("[TelemetryDeliveryQueue] $log")
  }

  private companion object {
    val BACKOFF_DURATIONS = arrayOf(10.seconds, 20.seconds, 30.seconds, 60.seconds)
  }
}
