package com.elvelin.inventory.navidad.a11.config.work.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.errorOrNull
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl
import com.elvelin.inventory.navidad.di.global.NavidadRuntime

/**
 * Periodic worker that drives the A11 config refresh.
 *
 * If the refresh fails with a timeout or a transient network/IO failure, the worker applies the
 * retry backoff by scheduling an immediate one-shot refresh. It always reports success.
 */
internal class A11ConfigPeriodicRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        if (!NavidadRuntime.isInitialized) return Result.success()

        val service = NavidadRuntime.a11ConfigService
        val scheduler = NavidadRuntime.a11ConfigWorkScheduler

        val refreshResult = service.refreshOnce()
        // A successful refresh yields a null error, so nothing is scheduled and the periodic run
        // just completes.
        refreshResult.errorOrNull()?.code?.let { code ->
            when (code) {
                ConfigCode.FETCH_TIMEOUT,
                ConfigCode.NO_NETWORK,
                ConfigCode.FETCH_FAILED_IO,
                -> {
                    // Uses the retry interval from the last cached config, falling back to the
                    // default when no config has been loaded yet.
                    val cached = service.a11Config.value
                    val interval = cached?.configRetryInterval
                        ?: A11ConfigServiceImpl.DEFAULT_RETRY_BACKOFF_INTERVAL
                    // The backoff is applied through a separate one-shot refresh, which lets this
                    // periodic worker report success and keep its own schedule.
                    scheduler.scheduleImmediateRefresh(applicationContext, interval)
                }
                else -> Unit
            }
        }
        // Always success, so the periodic work is never marked failed and never retried by
        // WorkManager itself.
        return Result.success()
    }
}
