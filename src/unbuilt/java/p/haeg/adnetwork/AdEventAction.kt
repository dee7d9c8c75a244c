/*
 * Subclasses define an action that runs through ActionRunner and can be finished only once. create
 * stores the completion callback, and finish does nothing without it. monitorFilters adds a
 * trigger to eventsData that calls onAdFilterDataExtracted. That handler stops and finishes the
 * action once the mediation info reports extracted filter data.
 */
package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicBoolean

abstract class AdEventAction {

    abstract fun fillEventsData()
    abstract fun <T> prepareAction(obj: Any?, onResult: ((T) -> Unit)?)
    abstract fun stop()
    abstract fun releaseResources()

    private var onDoneCallback: (() -> Unit)? = null
    val eventsData = mutableListOf<EventTrigger<*>>()
    val finished = AtomicBoolean(false)

    open fun onAdFilterDataExtracted(mediationInfo: MediationInfo?) {
        mediationInfo?.let {
            if (it.isFilterDataExtracted()) {
                stop()
                finish()
            }
        }
    }

    fun performAction(obj: Any? = null) {
        performAction<Any?>(obj, null)
    }

    fun <T> performAction(obj: Any? = null, onResult: ((T) -> Unit)? = null) {
        // Once finished, later calls return here and prepareAction is never reached again.
        if (finished.get()) {
            return
        }
        ActionRunner.run {
            prepareAction(obj, onResult)
        }
    }

    fun finish() {
        // Without a callback from create, finished stays false, so performAction keeps running
        // actions.
        if (onDoneCallback == null) return
        // takeIf gives null when finished is already true, so repeat calls return here and the
        // callback fires at most once.
        finished.takeIf { !it.get() }?.set(true) ?: return
        onDoneCallback?.invoke()
    }

    fun monitorFilters() {
        eventsData.add(
            EventTrigger<MediationInfo>(
                AdEvent.ON_AD_FILTER_DATA_EXTRACTED,
                ::onAdFilterDataExtracted
            )
        )
    }

    open fun create(onDoneCallback: () -> Unit): AdEventAction {
        this.onDoneCallback = onDoneCallback
        return this
    }
}
