/*
 * Queues config refresh work with WorkManager under two unique names, both requiring a connected
 * network. One is a delayed refresh and the other an immediate refresh with exponential retry.
 * Every WorkManager call goes through withWorkManager, and onWorkManagerUnavailable then inspects
 * the manifest and Application to choose between logging, reporting or rethrowing. isEnabled gates
 * only the two schedule methods.
 */
package com.elvelin.inventory.navidad.a11.config.work

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.`internal`
import com.elvelin.inventory.navidad.a11.config.work.worker.A11ConfigImmediateWorker
import com.elvelin.inventory.navidad.a11.config.work.worker.A11ConfigPeriodicRefreshWorker
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService
import dagger.Lazy
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import kotlin.time.Duration

/**
 * Schedules and cancels the background config-related WorkManager workers.
 */
class A11ConfigWorkSchedulerImpl @Inject constructor(
    private val appContext: Context,
    private val telemetryService: Lazy<A11TelemetryService>,
) : A11ConfigWorkScheduler {

    /**
     * Turning the flag off cancels both unique works before it changes, and turning it on again
     * schedules nothing. If the cancel rethrows in a debuggable, unconfigured build, the flag
     * stays unchanged.
     */
    override var isEnabled: Boolean = true
        set(value) {
            if (!value) cancelAllWorkers()
            field = value
        }

    private val nowMs: () -> Long = { System.currentTimeMillis() }

    // ---- Scheduling ----

    override fun schedulePeriodicRefresh(context: Context, lastFetchEpochMs: Long, refreshInterval: Duration) {
        if (!isEnabled) return
        withWorkManager(context.applicationContext) { workManager ->
            val elapsed = nowMs() - lastFetchEpochMs
            // The delay is what remains of the interval since the last fetch, floored at zero.
            // With a 6-hour interval and a fetch 2 hours ago the delay is 4 hours; a fetch 8 hours
            // ago gives 0. A future lastFetchEpochMs makes the delay exceed the interval.
            val remainingDelayMs = max(0L, refreshInterval.inWholeMilliseconds - elapsed)
            // A one-time request, so each call yields at most one run.
            val request = OneTimeWorkRequest.Builder(A11ConfigPeriodicRefreshWorker::class.java)
                .setConstraints(NETWORK_CONSTRAINTS)
                .setInitialDelay(remainingDelayMs, TimeUnit.MILLISECONDS)
                .addTag(TAG_PERIODIC)
                .build()
            // REPLACE cancels any pending or running work under this name, so only the newest
            // request survives and its delay restarts.
            workManager.enqueueUniqueWork(UNIQUE_PERIODIC, ExistingWorkPolicy.REPLACE, request)
        }
    }

    override fun scheduleImmediateRefresh(context: Context, backoffDelay: Duration) {
        if (!isEnabled) return
        withWorkManager(context.applicationContext) { workManager ->
            val request = OneTimeWorkRequest.Builder(A11ConfigImmediateWorker::class.java)
                .setConstraints(NETWORK_CONSTRAINTS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    backoffDelay.inWholeMilliseconds,
                    TimeUnit.MILLISECONDS,
                )
                .addTag(TAG_IMMEDIATE)
                .build()
            workManager.enqueueUniqueWork(UNIQUE_IMMEDIATE, ExistingWorkPolicy.REPLACE, request)
        }
    }

    override fun cancelAllWorkers() {
        // Uses the injected application context and runs even when isEnabled is false.
        withWorkManager(appContext) { workManager ->
            workManager.cancelUniqueWork(UNIQUE_IMMEDIATE)
            workManager.cancelUniqueWork(UNIQUE_PERIODIC)
        }
    }

    // ---- Helpers ----

    /**
     * Runs [block] against [WorkManager]; any failure, including obtaining the instance,
     * is handed to [onWorkManagerUnavailable].
     *
     * If the host app removed the `WorkManagerInitializer` startup provider and does not
     * implement `Configuration.Provider`, release builds log and skip background scheduling,
     * while debuggable builds rethrow.
     */
    private inline fun withWorkManager(context: Context, block: (WorkManager) -> Unit) {
        try {
            block(WorkManager.getInstance(context))
        } catch (t: Throwable) {
            onWorkManagerUnavailable(context, t)
        }
    }

    private fun onWorkManagerUnavailable(context: Context, cause: Throwable) {
        // A declared initializer or a Configuration.Provider Application means WorkManager is set
        // up, so the failure is treated as a startup timing issue. Only when neither holds does
        // the build type decide the outcome.
        val initializerDeclared = isWorkManagerInitializerDeclared(context)
        val providerImplemented = context.applicationContext is Configuration.Provider
        if (initializerDeclared || providerImplemented) {
            // WorkManager is configured but may not be ready yet during startup; skip scheduling.
            Timber.internal("conf").e(
                cause,
                "[ConfigWorkScheduler] WorkManager not ready yet (startup race), skipping scheduling; recovers on next foreground",
            )
            telemetryService.get().reportFailure("WorkManager not yet ready!")
            return
        } else if (isDebuggable(context)) {
            // During development, surface the misconfiguration loudly (debuggable builds).
            telemetryService.get().reportFailure("WorkManager is not initialized (debug)")
            // Propagates out of withWorkManager to the caller of a schedule method,
            // cancelAllWorkers or the isEnabled setter.
            throw cause
        } else {
            // Release: fail fast with a clear log, never throw.
            telemetryService.get().reportFailure("WorkManager is not initialized!")
            Timber.client("conf").e(
                cause,
                "WorkManager is not initialized: the WorkManagerInitializer startup provider " +
                        "is removed from the manifest and the Application does not implement " +
                        "Configuration.Provider. SDK background config refresh is disabled.",
            )
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun isWorkManagerInitializerDeclared(context: Context): Boolean {
        // Checks the androidx.startup provider's manifest metadata for the WorkManager initializer
        // key. A missing provider makes getProviderInfo throw, and that case and missing metadata
        // both yield false.
        return try {
            val componentName = ComponentName(context, "androidx.startup.InitializationProvider")
            val providerInfo = context.packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA)
            providerInfo.metaData?.containsKey("androidx.work.WorkManagerInitializer") == true
        } catch (_: Throwable) {
            false
        }
    }

    private fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    companion object {
        /**
         * Unique names govern replacement and cancellation; the tags are separate labels on the
         * requests.
         */
        const val UNIQUE_IMMEDIATE = "A11_CONFIG_IMMEDIATE"
        const val UNIQUE_PERIODIC = "A11_CONFIG_PERIODIC"
        const val TAG_IMMEDIATE = "A11_CONFIG_IMMEDIATE_TAG"
        const val TAG_PERIODIC = "A11_CONFIG_PERIODIC_TAG"
        val NETWORK_CONSTRAINTS: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
