/*
 * Runs the telemetry pipeline. onSdkInit restarts everything and launches two jobs: one waits for
 * a usable config, then builds, encrypts and enqueues an init event; the other turns HTTP 400
 * config fetch failures into reportFailure calls. reportFailure builds, encrypts and enqueues at
 * most one failure event per reset cycle. The job fields are shared state guarded by synchronizing
 * the public methods on this instance, and reset clears them together with the delivery queue.
 */
package com.elvelin.inventory.navidad.a11.telemetry

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueue
import com.elvelin.inventory.navidad.a11.telemetry.logger.internalTelemetry
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilder
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilder
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import timber.log.Timber

class A11TelemetryServiceImpl
    @Inject
    constructor(
        @DefaultCoroutineScope private val scope: CoroutineScope,
        private val configService: A11ConfigService,
        private val configFetcher: A11ConfigFetcher,
        private val initPayloadBuilder: InitPayloadBuilder,
        private val failurePayloadBuilder: FailurePayloadBuilder,
        private val encryptor: JweEncryptor,
        private val queue: TelemetryDeliveryQueue,
    ) : A11TelemetryService {
        // Each job reference stays non-null from launch until reset, even after the job finishes;
        // reportFailure relies on this for failureJob.
        private var initJob: Job? = null
        private var failureObserverJob: Job? = null
        private var failureJob: Job? = null

        @Synchronized
        override fun onSdkInit() {
            logInternal("onSdkInit() - init event triggered")
            // Cancels any previous init, observer and failure jobs and resets the queue. A
            // repeated init therefore starts a fresh cycle and allows a new failure report.
            reset()

            initJob =
                scope.launch {
                    // Wait for a config that is final, or provisional but already carrying a tC
                    val config = configService.configState.first { state ->
                        val config = state.config
                        // A provisional config without tC is skipped, so the job waits for a later
                        // state. A final config without tC is accepted here and then dropped
                        // below.
                        config != null && (!state.isProvisional || config.telemetryConfig != null)
                    }.config
                    // The predicate already excludes a null config; this check narrows the type
                    // for the compiler.
                    if (config == null) return@launch
                    if (config.telemetryConfig == null) {
                        logInternal("onSdkInit() - config resolved without tC, init event not emitted")
                        return@launch
                    }

                    val initPayload = initPayloadBuilder.build()
                    logInternal("Init event payload (unencrypted): $initPayload")
                    val encryptedPayload = encryptor.encrypt(initPayload)
                    logInternal("Init event payload (encrypted): $encryptedPayload")
                    // Both the encrypted and the plain payload go to the queue.
                    queue.enqueueInit(encryptedPayload, initPayload)
                }

            // Trigger failure event when config fetch fails with a bad request
            failureObserverJob =
                scope.launch {
                    configFetcher.events.collect { event ->
                        if (event is A11ConfigFetcher.Event.OnFetchFailure) {
                            if (isBadRequest(event.error)) {
                                // This call comes from the coroutine, so it takes this object's
                                // lock like any external caller. Fetch failures other than 400 are
                                // ignored.
                                reportFailure(telemetryErrorMessage(event.error))
                            }
                        }
                    }
                }
        }

        @Synchronized
        override fun reportFailure(errorMessage: String?) {
            logInternal("reportFailure(message=$errorMessage) - failure event triggered")
            // Report at most one failure until reset
            if (failureJob != null) return

            // Skip if config was already resolved without a tC (validation gate)
            val currentConfig = configService.a11Config.value
            // A null config means it is not resolved yet, so the failure is still reported.
            // Returning early here leaves failureJob null, so a later call can still report.
            if (currentConfig != null && currentConfig.telemetryConfig == null) {
                logInternal("reportFailure() - config resolved without tC, failure event not emitted")
                return
            }

            // Example: with no config yet this is false; a config whose tC has
            // eventDataFieldEnabled set to true gives true.
            val detailedDataEnabled = currentConfig?.telemetryConfig?.eventDataFieldEnabled == true

            failureJob =
                scope.launch {
                    val failurePayload = failurePayloadBuilder.build(errorMessage, detailedDataEnabled)
                    logInternal("Failure event payload (unencrypted): $failurePayload")
                    val encryptedPayload = encryptor.encrypt(failurePayload)
                    logInternal("Failure event payload (encrypted): $encryptedPayload")
                    queue.enqueueFailure(encryptedPayload, failurePayload)
                }
        }

        @Synchronized
        override fun reset() {
            initJob?.cancel()
            initJob = null
            failureObserverJob?.cancel()
            failureObserverJob = null
            failureJob?.cancel()
            failureJob = null
            queue.reset()
        }

        private fun logInternal(log: String) {
            Timber.internalTelemetry.d("[TelemetryService] $log")
        }

        private companion object {
            const val HTTP_BAD_REQUEST = "400"
            const val MAX_ERROR_MESSAGE_LENGTH = 500
        }

        // Compares with the string "400", so only an equal string value in the error context
        // counts as a bad request.
        private fun isBadRequest(error: SiriusError): Boolean = error.context["httpCode"] == HTTP_BAD_REQUEST

        // Prefers the httpMessage entry and falls back to the throwable's message, keeping at most
        // the first 500 characters. The result is null when both are missing.
        private fun telemetryErrorMessage(error: SiriusError): String? = (error.context["httpMessage"] as String? ?: error.throwable?.message)?.take(MAX_ERROR_MESSAGE_LENGTH)
    }
