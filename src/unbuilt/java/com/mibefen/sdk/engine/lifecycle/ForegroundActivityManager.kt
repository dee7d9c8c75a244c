/*
 * Tracks whether the process is in the foreground by counting started activities through
 * Application lifecycle callbacks. The foreground flag flips when the count moves from zero to one
 * or back to zero, and each change is reported to SessionTracker and the AdTrackerHolder tracker.
 * The most recently resumed activity is held weakly, and getCurrentActivity falls back to
 * ReflectUtils.getTopActivity once that activity is gone. startTracking or trackActivity must seed
 * the state from an activity already on screen, because callbacks registered late miss that
 * activity's earlier events. Memory-trim levels and process destruction are forwarded to the
 * tracker.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AdEvent
import p.haeg.adnetwork.AdTrackerHolder
import core.engine.adnetwork.AppCoroutineScope
import p.haeg.adnetwork.ReflectUtils
import core.engine.adnetwork.SessionTracker

/**
 * Tracks the foreground activity and the process foreground/background state.
 */
internal object ForegroundActivityManager {
    /**
     * Counts activities between onActivityStarted and onActivityStopped; onActivityStopped never
     * takes it below zero.
     */
    private val startedActivityCount = AtomicInteger(0)
    /**
     * Set by onAppForeground and cleared by onAppBackground; onAppBackground checks it so the
     * background event is not repeated.
     */
    private val inForeground = AtomicBoolean(false)
    /**
     * Volatile so that a reference written by the lifecycle callbacks is seen by other threads
     * that call getCurrentActivity.
     */
    @Volatile
    private var currentActivity: WeakReference<Activity> = WeakReference(null)
    private var lifecycleObserverRegistered = AtomicBoolean(false)
    /**
     * startTracking sets this back to false when it finds no top activity, so a later call can try
     * again.
     */
    private val started = AtomicBoolean(false)
    /**
     * Lets only the first trackActivity call seed the count and the foreground state.
     */
    private val isFirstActivity = AtomicBoolean(true)

    fun isStarted(): Boolean = started.get()

    /**
     * Whether the process is currently in the foreground (at least one activity started).
     */
    fun isInForeground(): Boolean = inForeground.get()

    /**
     * Registers the process lifecycle observer, at most once.
     */
    fun registerProcessLifecycleObserver(application: Application) {
        // getAndSet checks and marks in one atomic step, so concurrent calls add the observer at
        // most once. Any Exception from the lifecycle call is swallowed.
        if (lifecycleObserverRegistered.getAndSet(true)) return
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver())
        } catch (e: Exception) {
        }
    }

    /**
     * Counts started activities and keeps track of the current foreground activity.
     */
    class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) {
            // getAndIncrement returns the previous count, so only the move from 0 to 1 calls
            // onAppForeground; starting a second activity sees 1 and does nothing.
            val count = startedActivityCount.getAndIncrement()
            if (count == 0) onAppForeground()
        }

        override fun onActivityResumed(activity: Activity) {
            // Clears the previous WeakReference object, which was also handed to the tracker on
            // the last resume, so that object no longer returns the old activity.
            currentActivity.clear()
            val ref = WeakReference(activity)
            currentActivity = ref
            AdTrackerHolder.instance.tracker().track(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ref)
        }

        override fun onActivityStopped(activity: Activity) {
            // Decrements only when the count is above zero. The value used below is the new count,
            // or 0 when nothing was decremented: a count of 1 becomes 0 and can trigger the
            // background path.
            val decrementedCount = startedActivityCount.get().let { count ->
                if (count > 0) startedActivityCount.decrementAndGet() else count
            }
            AdTrackerHolder.instance.tracker().track(AdEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED, WeakReference(activity))
            // A stop caused by a configuration change, such as a rotation, does not count as going
            // to the background, because the activity is recreated.
            if (decrementedCount == 0 && !activity.isChangingConfigurations) {
                onAppBackground()
            }
            clearIfCurrent(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) = clearIfCurrent(activity)
        override fun onActivityPaused(activity: Activity) = Unit

        private fun clearIfCurrent(activity: Activity) {
            if (currentActivity.get() === activity) currentActivity.clear()
        }
    }


    /**
     * Listens for component callbacks to report memory warnings.
     */
    private class ForegroundComponentCallbacks : ComponentCallbacks2 {
        override fun onTrimMemory(level: Int) {
            val label = when {
                // Before TIRAMISU the UI_HIDDEN level gets its own label; from TIRAMISU on that
                // level matches no other branch and is reported as UNKNOWN.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                        level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> "UI_HIDDEN"
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> "RUNNING_MODERATE"
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> "RUNNING_LOW"
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> "RUNNING_CRITICAL"
                level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> "BACKGROUND"
                level == ComponentCallbacks2.TRIM_MEMORY_MODERATE -> "MODERATE"
                level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> "COMPLETE"
                else -> "UNKNOWN"
            }
            reportLowMemory(label)
        }

        override fun onConfigurationChanged(newConfig: Configuration) = Unit

        override fun onLowMemory() = reportLowMemory("LOW")
    }

    private fun reportLowMemory(reason: String) {
        AdTrackerHolder.instance.tracker()
            .track(AdEvent.APP_LOW_MEMORY_WARNING, reason)
    }

    private fun reportWillTerminate(reason: String) {
        AdTrackerHolder.instance.tracker()
            .track(AdEvent.APP_WILL_TERMINATE, reason)
    }

    fun startTracking(startLtvSession: Boolean) {
        // Runs the body only on the first call, or after a failed attempt reset started, for
        // example when getCurrentActivity calls it again later.
        if (started.getAndSet(true).not()) {
            if (startLtvSession) SessionTracker.instance.startLtvSession()
            ReflectUtils.getTopActivity()?.let { activity ->
                trackActivity(activity)
                // Posted to the main dispatcher because androidx lifecycle observers must be added
                // on the main thread.
                AppCoroutineScope.scope().launch(Dispatchers.Main) {
                    registerProcessLifecycleObserver(activity.application)
                }
                activity.application.registerComponentListener()
            } ?: started.set(false)
        }
    }

    fun trackActivity(activity: Activity?) {
        // Each call registers a new ActivityCallbacks instance with the application.
        activity?.application?.registerActivityLifecycleCallbacks(ActivityCallbacks())
        activity?.let { act ->
            currentActivity = WeakReference(act)
            started.set(true)
            // Only the first tracked activity, and only while not yet in the foreground, sets the
            // count to 1. That activity started before the callbacks could count it.
            if (isFirstActivity.getAndSet(false) && inForeground.get().not()) {
                startedActivityCount.set(1)
                onAppForeground()
            }
        }
    }

    fun moveToBackgroundIfNeeded() {
        if (inForeground.get()) onAppBackground()
    }

    fun getCurrentActivity(): Activity? {
        // Starts tracking lazily on the first lookup, without calling startLtvSession.
        startTracking(startLtvSession = false)
        return currentActivity.get() ?: ReflectUtils.getTopActivity()
    }

    fun onAppForeground() {
        inForeground.set(true)
        SessionTracker.instance.onForeground()
        AdTrackerHolder.instance.tracker().track(AdEvent.APP_ON_FOREGROUND, true)
    }

    fun onAppBackground() {
        // Returning early means repeated calls send only one background event per foreground
        // period.
        if (!inForeground.get()) return
        inForeground.set(false)
        SessionTracker.instance.onBackground()
        AdTrackerHolder.instance.tracker().track(AdEvent.APP_ON_BACKGROUND, true)
    }

    private class ProcessLifecycleObserver : DefaultLifecycleObserver {
        override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
            reportWillTerminate("on_destroy")
        }
    }

    fun Application.registerComponentListener() {
        try {
            registerComponentCallbacks(ForegroundComponentCallbacks())
        } catch (e: Exception) {
        }
    }

    fun isAdNetworkActivity(
        currentActivity: Activity?,
        adNetworkClassNameList: List<String>?
    ): Boolean {
        // Matches the exact runtime class name; a null activity or a null list gives false.
        return currentActivity?.javaClass?.name?.let {
            adNetworkClassNameList?.contains(it)
        } ?: false
    }
}
