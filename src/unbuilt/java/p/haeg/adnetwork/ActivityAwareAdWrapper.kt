/*
 * Wraps an ad view or object and the activity that shows it, holding both through weak references.
 * It raises a blocking-on-display event once the ad has been displayed and an activity matching
 * classNameList is found. subscribeForeground first tries the stored activity, then the current
 * foreground one, and otherwise subscribes to foreground-activity changes. Calls made before
 * onAdDisplayed only set attachedFlag, and onActivityAttached uses that flag to run the attempt
 * again. release clears both references, the flags and the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class ActivityAwareAdWrapper(
    val classNameList: List<String>?,
    internal var eventBus: EventBus?
) : AdWrapper {

    /**
     * Holds the wrapped ad weakly. getContainer yields null when the referent has been collected
     * or is not a ViewGroup.
     */
    internal var viewRef: WeakReference<Any>? = null
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set when subscribeForeground runs before display and again by the dispatch callback.
     * onActivityAttached checks it to decide whether to call subscribeForeground again.
     */
    internal val attachedFlag = AtomicBoolean(false)
    internal val displayedFlag = AtomicBoolean(false)

    override fun getAdType(): AdContentType {
        return AdContentType.UNKNOWN
    }

    override fun getContainer(): ViewGroup? {
        return viewRef?.get() as? ViewGroup
    }

    override fun getAdDataType(): AdDataType {
        return AdDataType.UNKNOWN
    }

    internal fun getActivity(): Activity? {
        return activityRef?.get()
    }

    open fun getAdObject(): Any? {
        return viewRef?.get()
    }

    override fun onAdDisplayed() {
        displayedFlag.set(true)
    }

    override fun subscribeForeground() {
        if (!displayedFlag.get()) {
            // Replayed from onActivityAttached once an activity is known
            attachedFlag.set(true)
            return
        }

        // The stored activity is reused if it is still alive; only a collected or missing one is
        // replaced by the current foreground activity.
        if (activityRef?.get() == null) {
            activityRef =
                WeakReference(ForegroundActivityManager.currentActivity)
        }
        // The second attempt refetches the foreground activity. For example, a stored publisher
        // screen that is not in classNameList fails the first check, and the refreshed activity
        // may match.
        if (!handleActivity(activityRef)) {
            activityRef =
                WeakReference(ForegroundActivityManager.currentActivity)
            if (!handleActivity(activityRef)) {
                // Wait for the next foreground activity
                AdSdkRegistry.getEventManager().subscribe(
                    AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                    ::onForegroundActivityChanged
                )
            }
        }
    }

    private fun unsubscribeForeground() {
        AdSdkRegistry.getEventManager().unsubscribe(
            AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::onForegroundActivityChanged
        )
    }

    /**
     * Returns true only for a live activity that ForegroundActivityManager accepts for
     * classNameList. The subscription is dropped before notifying, so a later foreground change
     * cannot notify a second time.
     */
    internal fun handleActivity(activityWeakReference: WeakReference<Activity>?): Boolean {
        val activity = activityWeakReference?.get()
        return if (activity != null && ForegroundActivityManager
                .isAdNetworkActivity(activity, classNameList)
        ) {
            unsubscribeForeground()
            notifyBlockingOnDisplay(activity)
            true
        } else {
            false
        }
    }

    private fun onForegroundActivityChanged(activityWeakReference: WeakReference<Activity>?) {
        // Unsubscribing first makes each subscription fire at most once. If the new activity does
        // not match, nothing subscribes again here.
        unsubscribeForeground()

        activityRef = activityWeakReference
        handleActivity(activityRef)
    }

    override fun onActivityAttached(activity: Activity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)
            if (attachedFlag.get()) {
                subscribeForeground()
            }
        }
    }

    private fun notifyBlockingOnDisplay(activity: Activity) {
        eventBus?.dispatch(
            AdEvent.BEFORE_AD_BLOCKING_ON_DISPLAY,
            activity,
            {
                // The posting thread comes from activityRef as it stands when the callback runs,
                // not the activity passed to dispatch.
                ClassUtils.runOnActivityThread(
                    activityRef,
                    SafeRunnable {
                        eventBus?.post(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, true)
                    },
                    true
                )
                attachedFlag.set(true)
            }
        )
    }

    override fun release() {
        unsubscribeForeground()

        viewRef?.let {
            val view = it.get() as? ViewGroup
            // The hierarchy listener is removed while the view is still reachable, before the weak
            // reference is cleared.
            view?.setOnHierarchyChangeListener(null)
            it.clear()
        }

        activityRef?.clear()
        activityRef = null

        attachedFlag.set(false)
        displayedFlag.set(false)
        eventBus = null
    }

    override fun setTag(tag: String?) {
    }

    override fun processParams(params: AdParams?): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun getAdMetadata(): AdMetadata? {
        return null
    }

    override fun getIsSupported(): Boolean {
        return true
    }
}
