/*
 * Starts the AppLovin SDK once for the process and hands the ready SDK to every caller that asks
 * for it. The first call to initialize moves the shared state from NotInitialized to Initializing
 * and launches a coroutine that applies debug settings, optionally looks up the device advertising
 * ID for test ads, and initializes the SDK. Calls made during that window only queue their
 * callbacks. finishInitialization marks the state Initialized and delivers all queued callbacks on
 * the main thread. Later calls get their callback immediately. The state and the queue are read
 * and written only while holding lock.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.navidad.adapters.applovin.tool.AppLovinMaxDebugValues
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

object ApplovinInit {

    /**
     * Lazy, so the Handler is created only when the first callback has to be posted from a
     * background thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * initialize launches in whatever scope this holds at call time; the SupervisorJob stops one
     * failed child from cancelling the scope.
     */
    var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The only transitions in this object are NotInitialized to Initializing to Initialized; the
     * state never returns to NotInitialized.
     */
    private sealed interface State {
        data object NotInitialized : State
        data class Initialized(val sdk: AppLovinSdk) : State
        data object Initializing : State
    }

    private val lock = Object()
    private var state: State = State.NotInitialized
    /**
     * Callbacks waiting for the SDK; guarded by lock and drained by finishInitialization.
     */
    private val pendingCallbacks = mutableListOf<(AppLovinSdk) -> Unit>()

    fun initialize(
        context: Context,
        sdkKey: String,
        isDevMode: Boolean,
        testAds: Boolean,
        success: (AppLovinSdk) -> Unit
    ) {
        // Only the application context is captured by the coroutine, not the caller's context.
        val ctx = context.applicationContext

        synchronized(lock) {

            // Local copy so the Initialized branch can smart-cast and read sdk.
            val s = state

            when (s) {
                is State.Initialized -> {
                    // Already ready: deliver callback right away
                    postSuccess(s.sdk, success)
                    return
                }
                State.Initializing -> {
                    // Already initializing: queue callback
                    pendingCallbacks += success
                    return
                }
                State.NotInitialized -> {
                    // Start initializing
                    state = State.Initializing
                    // The first caller's own callback is queued as well, so it is delivered
                    // through finishInitialization like the rest.
                    pendingCallbacks += success
                }
            }
        }

        // Reached only by the caller that found NotInitialized; the SDK work runs outside the
        // lock.
        scope.launch {
            val sdk = AppLovinSdk.getInstance(ctx)
            // Verbose logging is on if either the caller's dev mode or the debug value asks for
            // it.
            sdk.settings.setVerboseLogging(isDevMode || AppLovinMaxDebugValues.verboseLogging)
            sdk.settings.setCreativeDebuggerEnabled(AppLovinMaxDebugValues.creativeDebuggerEnabled)

            // If SDK was already initialized elsewhere, finish now
            if (sdk.isInitialized) {
                finishInitialization(sdk)
                return@launch
            }

            // For example, with testAds on and a failed GAID lookup, the list is empty; a
            // successful lookup gives a list of one ID.
            val testDeviceAdvertisingIds =
                if (testAds || AppLovinMaxDebugValues.testAds) {
                    val gaid = logGaid(ctx).also { g ->
                        g.onSuccess { id -> Timber.client("applovin").d("Got GAID: %s", id) }
                            .onFailure { e -> Timber.client("applovin").d(e, "Could not get GAID") }
                    }.getOrNull()

                    listOfNotNull(gaid)
                } else {
                    emptyList()
                }

            val config = AppLovinSdkInitializationConfiguration
                .builder(sdkKey)
                .setMediationProvider("o7")
                .setTestDeviceAdvertisingIds(testDeviceAdvertisingIds)
                .build()

            // The completion callback may run on any thread; postSuccess moves the delivery to the
            // main thread.
            sdk.initialize(config) { finishInitialization(sdk) }
        }
    }


    /**
     * Runs callbacks directly on the main thread and posts them there otherwise, so callbacks
     * always run on the main thread.
     */
    private fun postSuccess(sdk: AppLovinSdk, success: (AppLovinSdk) -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            success(sdk)        // already on main thread, run sync
        } else {
            mainHandler.post { success(sdk) }
        }
    }

    /**
     * The callbacks are copied and cleared under the lock, so a callback added later sees
     * Initialized and is not delivered twice. They are invoked after the lock is released.
     */
    private fun finishInitialization(sdk: AppLovinSdk) {
        val toNotify: List<(AppLovinSdk) -> Unit>

        synchronized(lock) {
            // Mark as completed
            state = State.Initialized(sdk)

            // Grab callbacks and clear the pending list
            toNotify = pendingCallbacks.toList()
            pendingCallbacks.clear()
        }

        // Call them outside the lock
        toNotify.forEach { cb ->
            postSuccess(sdk, cb)
        }
    }

    /**
     * getAdvertisingIdInfo blocks, and here it is called from the coroutine on
     * Dispatchers.Default. Any exception, or a null id, comes back as a failed Result.
     */
    fun logGaid(context: Context): Result<String> =
        runCatching {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            Timber.internal("applovin")
                .d("GAID=%s, LAT=%s", info.id, info.isLimitAdTrackingEnabled)
            checkNotNull(info.id) { "Info is here but id is null!" }
        }
}
