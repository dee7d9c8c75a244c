/*
 * Shared base for trackers that forward app analytics events to an external SDK. load runs the
 * subclass setup, then queues SDK initialization. onParentalMode stores the flag and queues either
 * an init or an update. Init, update and event logging each launch on the injected scope under one
 * mutex, so they run one at a time.
 */
package com.elvelin.felis.core.analytics.tracker.external

import android.content.Context
import com.elvelin.felis.base.loader.Loadable
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.analytics.event.external.EventType
import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.logger.LogMarker
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The base implementation of an external analytics tracker.
 */
abstract class ExternalAnalyticsTracker : Loadable<Context> {

    @Inject
    lateinit var context: Context

    @DefaultCoroutineScope
    @Inject
    lateinit var scope: CoroutineScope

    @DefaultCoroutineDispatcher
    @Inject
    lateinit var defaultDispatcher: CoroutineDispatcher

    @Inject
    lateinit var repository: ExternalAnalyticsTrackerRepository

    /**
     * Written before any SDK work is queued, so the launched init or update coroutine sees the new
     * value.
     */
    protected var isParentalModeActive: Boolean = false

    /**
     * The initialized check in tryInitTrackingSdk runs inside this lock, so two queued inits
     * cannot both call initTrackingSdk.
     */
    private val mutex = Mutex()

    fun onParentalMode(active: Boolean) {
        isParentalModeActive = active
        // Both branches are asynchronous, so this returns before the SDK receives the flag.
        if (!isTrackingSdkInitialized()) {
            logger().debug(
                LogMarker.analytics,
                "$trackerId try init after parental mode active:$active"
            )
            tryInitTrackingSdk()
        } else {
            logger().debug(
                LogMarker.analytics,
                "$trackerId update tracking after parental mode active:$active"
            )
            tryUpdateTrackingSdk()
        }
    }

    abstract val trackerId: ExternalTrackerId

    abstract val subscribedToEvents: List<EventType>

    protected abstract fun loadComponents(arg: Context)

    protected abstract suspend fun initTrackingSdk()

    protected abstract suspend fun updateTrackingSdk()

    protected abstract fun isTrackingSdkInitialized(): Boolean

    protected abstract suspend fun logSubscribedEvent(event: ExternalAnalyticsEvent)

    open fun getFirebaseAppInstanceId(): String? = null

    /**
     * loadComponents finishes before the init coroutine is launched, so components exist when
     * initTrackingSdk runs.
     */
    final override fun load(arg: Context) {
        loadComponents(arg)
        logger().debug(LogMarker.analytics, "$trackerId try init on load")
        tryInitTrackingSdk()
    }

    protected suspend fun isInitializationAllowed(): Boolean =
        withContext(defaultDispatcher) {
            true
        }

    protected fun tryInitTrackingSdk() {
        scope.launch {
            mutex.withLock {
                // Checked again under the lock because load and onParentalMode can each queue an
                // init. Returning here leaves withLock, which releases the lock.
                if (isTrackingSdkInitialized()) return@launch
                if (!isInitializationAllowed()) return@launch

                logger().debug(LogMarker.analytics, "$trackerId initializing")
                initTrackingSdk()
            }
        }
    }
    protected fun tryUpdateTrackingSdk() {
        scope.launch {
            mutex.withLock {
                updateTrackingSdk()
            }
        }
    }

    fun logEvent(event: ExternalAnalyticsEvent) {
        // Events that arrive before initialization, or whose type is not subscribed, are dropped
        // rather than queued.
        if (!isTrackingSdkInitialized() || !subscribedToEvents.contains(event.type)) return

        scope.launch {
            mutex.withLock {
                logSubscribedEvent(event)
            }
        }
    }

}
