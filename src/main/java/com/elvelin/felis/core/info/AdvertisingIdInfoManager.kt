/*
 * Looks up the device advertising ID and limit-ad-tracking flag off the main thread, caches the
 * latest result and tells registered listeners on the main dispatcher. refreshAdvertisingId
 * cancels any earlier refresh, releases that refresh's waiters, and launches a job that asks
 * Google Play services. requireAdvertisingIdInfo waits up to two seconds on the pending refresh's
 * deferred before returning the cached value. The job, the deferred and the cached info are
 * volatile fields shared between callers and the background job. A second reader takes the values
 * from secure settings, but refresh calls only the Google reader.
 */
package com.elvelin.felis.core.info

import android.content.Context
import android.provider.Settings
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.di.annotation.MainCoroutineDispatcher
import com.elvelin.felis.core.logger.LogMarker
import com.elvelin.felis.core.util.addSynchronized
import com.elvelin.felis.core.util.forEachSynchronized
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import javax.inject.Inject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AdvertisingIdInfoManager @Inject constructor(
    private val context: Context,
    @MainCoroutineDispatcher
    private val mainDispatcher: CoroutineDispatcher,
    @DefaultCoroutineScope
    private val defaultScope: CoroutineScope
) {
    /**
     * Last published result; null before any refresh finishes, and also after a lookup that
     * failed.
     */
    @Volatile
    var advertisingIdInfo: AdvertisingIdInfo? = null
        private set

    /**
     * Plain ArrayList, so every add and iteration goes through the synchronized helpers.
     */
    private val listeners = ArrayList<EnvironmentInfo.AdvertisingIdInfoListener>()

    @Volatile
    private var pendingRefreshJob: Job? = null

    /**
     * Non-null while a refresh is pending; completed when that refresh publishes, is superseded or
     * a waiter times out.
     */
    @Volatile
    private var pendingRefreshLock: CompletableDeferred<Unit>? = null

    fun refreshAdvertisingId() {
        pendingRefreshJob?.cancel()
        // Completing the old deferred lets callers blocked on a superseded refresh return at once
        // instead of waiting out their timeout.
        pendingRefreshLock?.complete(Unit)
        // Created before launching, so a requireAdvertisingIdInfo call right after this returns
        // already waits on the new refresh.
        pendingRefreshLock = CompletableDeferred()

        pendingRefreshJob = defaultScope.launch {
            // Lookup failures come back as null and are published like any result.
            val advertisingIdInfo = retrieveInfoGoogle(context)

            // A cancelled (superseded) refresh must not publish its result
            if (isActive) {
                this@AdvertisingIdInfoManager.advertisingIdInfo = advertisingIdInfo
                this@AdvertisingIdInfoManager.pendingRefreshLock?.complete(Unit)

                logger().debug(LogMarker.advertisingId, "Advertising info = ${this@AdvertisingIdInfoManager.advertisingIdInfo}")

                // Listeners run on the main dispatcher and are skipped when the result is null.
                withContext(mainDispatcher) {
                    this@AdvertisingIdInfoManager.advertisingIdInfo?.let { info -> listeners.forEachSynchronized { it.onAdvertisingIdInfoRefreshed(info) } }
                }
            }

            // Only a job that was not superseded clears the fields, so a newer refresh's job and
            // deferred are never wiped.
            if (isActive) {
                this@AdvertisingIdInfoManager.pendingRefreshJob = null
                this@AdvertisingIdInfoManager.pendingRefreshLock = null
            }
        }
    }

    /**
     * With no pending refresh it returns the cached value at once, which is null if no refresh has
     * ever published.
     */
    suspend fun requireAdvertisingIdInfo() = withContext(defaultScope.coroutineContext) {
        pendingRefreshLock?.run {
            try {
                // If the lookup takes five seconds, the caller gets the old cached value after
                // two.
                withTimeout(2.toDuration(DurationUnit.SECONDS)) { await() }
            } catch (t: TimeoutCancellationException) {
                logger().error(LogMarker.advertisingId, "Timeout while waiting for advertising id", t)
                // Releases every other waiter on this deferred too, so they don't each wait their
                // own two seconds.
                complete(Unit)
            }
        }
        advertisingIdInfo
    }

    /**
     * A listener added late only hears of later refreshes, not earlier ones.
     */
    fun addAdvertisingIdInfoListener(listener: EnvironmentInfo.AdvertisingIdInfoListener) {
        listeners.addSynchronized(listener)
    }

    /**
     * Runs the blocking Play services call on the IO dispatcher; any Exception is logged and
     * yields null.
     */
    suspend fun retrieveInfoGoogle(context: Context): AdvertisingIdInfo? = withContext(Dispatchers.IO) {
        var advertisingIdInfo: AdvertisingIdInfo? = null

        val advertisingIdClientInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (t: Exception) {
            logger().warn(LogMarker.advertisingId, "Error while retrieving advertising ID from Google", t)
            null
        }

        advertisingIdClientInfo?.let {
            logger().info(LogMarker.advertisingId, "Retrieved advertising ID from Google: '${it.id}' (isLimitAdTrackingEnabled: ${it.isLimitAdTrackingEnabled})")
            advertisingIdInfo = AdvertisingIdInfo(
                id = it.id,
                isLimitAdTrackingEnabled = it.isLimitAdTrackingEnabled
            )
        }

        advertisingIdInfo
    }

    suspend fun retrieveInfoAmazon(context: Context): AdvertisingIdInfo? = withContext(Dispatchers.IO) {
        val contentResolver = context.contentResolver

        var advertisingIdInfo: AdvertisingIdInfo? = null

        try {
            val advertisingId = Settings.Secure.getString(contentResolver, SETTINGS_KEY_ADVERTISING_ID)
            // A missing ID returns null without reading the tracking flag.
            if (advertisingId == null) {
                logger().debug(LogMarker.advertisingId, "Retrieved null advertising ID")
                return@withContext null
            }

            // getInt without a default throws when the key is absent; any non-zero value counts as
            // limited, so 1 gives true and 0 gives false.
            val isLimitAdTrackingEnabled = Settings.Secure.getInt(contentResolver, SETTINGS_KEY_LIMIT_AD_TRACKING) != 0

            advertisingIdInfo = AdvertisingIdInfo(advertisingId, isLimitAdTrackingEnabled)
        } catch (t: Settings.SettingNotFoundException) {
            // A missing flag leaves the result null, dropping an ID that was already read.
            logger().warn(LogMarker.advertisingId, "Advertising ID is not available", t)
        }

        advertisingIdInfo?.let {
            logger().info(LogMarker.advertisingId, "Retrieved advertising ID from Amazon: '${it.id}' (isLimitAdTrackingEnabled: ${it.isLimitAdTrackingEnabled})")
        }

        advertisingIdInfo
    }

    companion object {
        /**
         * Secure settings keys read by retrieveInfoAmazon.
         */
        private const val SETTINGS_KEY_ADVERTISING_ID = "advertising_id"
        private const val SETTINGS_KEY_LIMIT_AD_TRACKING = "limit_ad_tracking"
    }
}
