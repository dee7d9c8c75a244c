/*
 * Drops any event that arrives while no telemetry config is loaded, or whose eventId is not in the
 * config's allow-list. Accepted events have their payload built on the caller's thread. The
 * payload is then serialized to JSON, encrypted and handed to the dispatcher inside a coroutine on
 * the injected scope, so emit returns without waiting for delivery.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcher
import com.elvelin.inventory.navidad.a11.telemetry.logger.internalTelemetry
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventPayload
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

class LifecycleTelemetryServiceImpl @Inject constructor(
    @param:DefaultCoroutineScope private val scope: CoroutineScope,
    private val configService: A11ConfigService,
    private val payloadBuilder: LifecyclePayloadBuilder,
    private val encryptor: JweEncryptor,
    private val dispatcher: LifecycleTelemetryDispatcher,
) : LifecycleTelemetryService {

    override fun emit(event: LifecycleEvent) {
        // A null config or telemetryConfig means the event is discarded; it is not queued for
        // later.
        val telemetryConfig = configService.a11Config.value?.telemetryConfig ?: return
        if (event.eventId !in telemetryConfig.telemetryEventIds) return

        // Comparing with true makes a null eventDataFieldEnabled count as disabled.
        val payload: LifecycleEventPayload = payloadBuilder.build(
            event,
            telemetryConfig.eventDataFieldEnabled == true,
        )

        // Serialize, encrypt and dispatch asynchronously; cancellation is
        // propagated, any other failure is only logged.
        scope.launch {
            try {
                val plaintext = payloadBuilder.toJson(payload)
                logInternal("Lifecycle event ${event.eventId} payload (unencrypted): $plaintext")
                // The dispatcher gets both the encrypted body and the plaintext.
                dispatcher.dispatch(encryptor.encrypt(plaintext), plaintext)
            } catch (cause: CancellationException) {
                // This catch must stay above the Throwable catch so that cancellation of the scope
                // is rethrown and not logged as a failure.
                throw cause
            } catch (cause: Throwable) {
                Timber.internalTelemetry.e(cause, "[LifecycleTelemetry] dispatch failed")
            }
        }
    }

    private fun logInternal(log: String) {
        Timber.internalTelemetry.d("[LifecycleTelemetry] $log")
    }
}
