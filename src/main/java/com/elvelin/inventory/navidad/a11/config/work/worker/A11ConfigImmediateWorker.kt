package com.elvelin.inventory.navidad.a11.config.work.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.di.global.NavidadRuntime

/**
 * One-shot worker that refreshes the A11 config once.
 *
 * Uses [NavidadRuntime] and does nothing if the runtime is not initialized yet.
 *
 * [ConfigCode.APP_KEY_MISMATCH] is treated as a permanent misconfiguration, so [Result.success]
 * ends the work instead of retrying. All other failures retry.
 */
internal class A11ConfigImmediateWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Returning success rather than retry means no retries are queued before the runtime
        // exists; this run simply ends.
        if (!NavidadRuntime.isInitialized) return Result.success()
        return when (val result = NavidadRuntime.a11ConfigService.refreshOnce()) {
            is SiriusResult.Success -> Result.success()
            is SiriusResult.Failure -> when (result.error.code) {
                // Retrying cannot fix an app key mismatch, so success stops the work here; any
                // other failure returns retry.
                ConfigCode.APP_KEY_MISMATCH -> Result.success()
                else -> Result.retry()
            }
        }
    }
}
