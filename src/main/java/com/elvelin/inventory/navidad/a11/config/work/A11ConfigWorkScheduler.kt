/*
 * Declares an enable switch plus calls that queue a delayed refresh, queue a retrying immediate
 * refresh, or cancel both.
 */
package com.elvelin.inventory.navidad.a11.config.work

import android.content.Context
import kotlin.time.Duration

/**
 * Schedules and cancels the background config-related WorkManager workers.
 */
interface A11ConfigWorkScheduler {

    var isEnabled: Boolean

    fun schedulePeriodicRefresh(context: Context, lastFetchEpochMs: Long, refreshInterval: Duration)

    fun scheduleImmediateRefresh(context: Context, backoffDelay: Duration)

    fun cancelAllWorkers()
}
