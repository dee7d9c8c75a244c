/*
 * Keeps this ad unit's results in a list and moves them through their states as ad calls, display
 * updates and expiry requests arrive. Each mutating method gathers, while holding the lock, the
 * provider IDs to announce and the one-shot callbacks to run. It then emits the Consumed events
 * first and runs the callbacks after them. Expired entries stay in the list until a later
 * addAdCallResult sweeps them out, and every read path leaves them out. addAdCallResult is also
 * synchronized on the instance monitor, so two of its calls never interleave, while the other
 * methods take only the lock.
 */
package com.elvelin.inventory.navidad.core.storage

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.storage.AdStorageController.AdResultEvent
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultStateComparator
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

/**
 * Default [AdStorageController] implementation.
 *
 * All mutations to [adStorage] are guarded by [adStorageLock]. Flow emissions and
 * callbacks from [consumedCallbacks] happen after the lock is released.
 *
 * [retrieveAdResults] sorts results using [AdUnitResultStateComparator] with the
 * caller-supplied comparator as the deeper tie-breaker; sorting only happens when
 * more than one non-expired entry is present.
 */
open class AdStorageControllerImpl @AssistedInject constructor(
    @Assisted protected val adUnit: AdUnits,
) : AdStorageController {

    /**
     * Entries are compared by identity in consumedCallbacks, so an update must pass the same
     * instance that is stored here for its callback to be found.
     */
    private val adStorage: MutableList<AdUnitResult> = mutableListOf()
    private val adStorageLock = ReentrantLock()

    // One-shot consume callback registered per result; invoked when the result is consumed.
    private val consumedCallbacks = IdentityHashMap<AdUnitResult, () -> Unit>()

    /**
     * This single instance is shared by every retrieval, and its deeper comparator is replaced on
     * each sorted call. Doing that under adStorageLock keeps concurrent retrievals from sorting
     * with another caller's comparator.
     */
    protected open val adUnitResultStateComparator = AdUnitResultStateComparator()

    /**
     * Lets the dependency injector build one controller per ad unit, with adUnit supplied at
     * creation time rather than from the graph.
     */
    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits): AdStorageControllerImpl
    }

    // No replay; when the buffer is full the oldest event is dropped.
    private val _onResultAdded = MutableSharedFlow<AdResultEvent.Added>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Without replay, a collector that subscribes after an emission never sees that emission.
     */
    override val onResultAdded = _onResultAdded.asSharedFlow()

    private val _onResultChanged = MutableSharedFlow<AdResultEvent.Changed>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val onResultChanged = _onResultChanged.asSharedFlow()

    /**
     * The larger buffer holds a burst of Consumed events, since one expiry pass can emit one event
     * per matching entry.
     */
    private val _onResultConsumed = MutableSharedFlow<AdResultEvent.Consumed>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val onResultConsumed = _onResultConsumed.asSharedFlow()

    /**
     * No callback is registered for this entry, so consuming or expiring it later never invokes
     * anything.
     */
    override fun addAdResult(adResult: AdUnitResult) {
        log("addAdResult($adResult) - Entry")
        adStorageLock.withLock {
            adStorage.add(adResult)
        }

        // Signal that a new result was added (existing consumers re-check retrieveAdResult)
        _onResultAdded.tryEmit(AdResultEvent.Added)

        log("addAdResult() - Exit")
    }

    /**
     * Goes through createAdUnitResult, so a subclass override also shapes entries added this way.
     */
    override fun createAndAddAdResult(adAdapter: AdAdapter) {
        log("createAndAddAdResult(${adAdapter.adProviderId}) - Entry")
        addAdResult(createAdUnitResult(adAdapter))
        log("createAndAddAdResult() - Exit")
    }

    /**
     * Track ad results per call and offer support for acknowledging
     * when [adAdapter] is consumed.
     *
     * A still usable entry for [adAdapter] is kept; an expired one is only acknowledged
     * through [onConsumed]. Otherwise stale ready, completed and expired entries are
     * dropped and a new entry for [adAdapter] is added.
     *
     * @param adAdapter requested ad adapter
     * @param onConsumed invoked when the holder is consumed (yielded back)
     */
    @Synchronized
    override fun addAdCallResult(adAdapter: AdAdapter, onConsumed: () -> Unit) {
        log("addAdCallResult(${adAdapter.adProviderId}) - Entry")
        val stillConsumedIds = mutableListOf<String>()
        // Invoked after the lock is released to prevent lock-ordering problems with handlers
        // that may interact with this store.
        val deferredCallbacks = mutableListOf<() -> Unit>()
        var resultAdded = false
        var consumedExisting = false

        // Only the first entry whose adapter equals adAdapter is inspected, even if several match.
        adStorageLock.withLock {
            val existingResult = adStorage.find { it.adAdapter == adAdapter }
            when (existingResult?.state) {
                // Non-consumable: keep in storage so retrieveAdResult() can still return it.
                AdUnitResultStates.READY,
                AdUnitResultStates.DISPLAYED,
                AdUnitResultStates.ENDING,
                -> {
                    log("Keeping existing ad ${adAdapter.adProviderId}:${existingResult?.state} in storage")
                }

                // Already expired: only acknowledge the consume, no new entry.
                AdUnitResultStates.EXPIRED -> {
                    consumedExisting = true
                }

                else -> {
                    // This branch covers both "no entry for this adapter" and any state not
                    // matched above. Only in the second case is the old entry and its callback
                    // discarded.
                    if (existingResult != null) {
                        // Completed entry for the same adapter is replaced by a new one.
                        log("Removing ad ${adAdapter.adProviderId}:${existingResult.state} from storage")
                        adStorage.remove(existingResult)
                        consumedCallbacks.remove(existingResult)
                    }
                    // The filter works on a copy, so removing from adStorage inside forEach does
                    // not disturb the iteration. Example: with A READY, B COMPLETED and C EXPIRED,
                    // all three are removed, B's ID is announced, and the callbacks of B and C
                    // run. A's callback is dropped without being invoked.
                    adStorage.filter {
                        it.state == AdUnitResultStates.READY ||
                            it.state == AdUnitResultStates.COMPLETED ||
                            it.state == AdUnitResultStates.EXPIRED
                    }.forEach {
                        if (it.state != AdUnitResultStates.READY) {
                            if (it.state == AdUnitResultStates.COMPLETED) {
                                stillConsumedIds.add(it.adAdapter.adProviderId)
                            }
                            consumedCallbacks.remove(it)?.let { cb -> deferredCallbacks.add(cb) }
                        } else {
                            consumedCallbacks.remove(it)
                        }
                        adStorage.remove(it)
                    }
                    // The onConsumed callback is attached only to the new entry. It fires later
                    // when that entry is expired or reported expired.
                    val newAdResult = createAdUnitResult(adAdapter)
                    adStorage.add(newAdResult)
                    consumedCallbacks[newAdResult] = onConsumed
                    resultAdded = true
                }
            }
        }

        // Each deferred step runs only after the lock is released. Consumed events go out before
        // the old callbacks, then the expired-entry acknowledgement, then the Added signal.
        stillConsumedIds.forEach {
            log("Marking ad $it as consumed (stale completed)")
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
        }
        deferredCallbacks.forEach { it.invoke() }

        if (consumedExisting) {
            log("Marking ad ${adAdapter.adProviderId} as consumed")
            onConsumed()
        }

        if (resultAdded) {
            _onResultAdded.tryEmit(AdResultEvent.Added)
        }

        log("addAdCallResult() - Exit(added=$resultAdded)")
    }

    /**
     * A null argument stands for "no result shown". The flow here can emit Changed, expire
     * completed entries, and settle a result reported as expired, in that order.
     */
    override fun onUpdateAdUnitResult(adUnitResult: AdUnitResult?) {
        log("onUpdateAdUnitResult(${adUnitResult?.adAdapter?.adProviderId}) - Entry")

        // storageSize counts only loaded entries, so this also fires when the list holds entries
        // that are not loaded.
        if (adUnitResult == null && storageSize == 0) {
            _onResultChanged.tryEmit(AdResultEvent.Changed)
        }

        if ((adUnitResult == null) || (adUnitResult.state == AdUnitResultStates.DISPLAYED)) {
            val stillConsumedIds = mutableListOf<String>()
            // Deferred outside the lock — see [addAdCallResult].
            val deferredCallbacks = mutableListOf<() -> Unit>()
            // Completed entries are marked EXPIRED but left in the list. Retrieval then skips
            // them, and the next addAdCallResult removes them.
            adStorageLock.withLock {
                adStorage.forEach {
                    // Expire completed ad results for the current ad unit.
                    if (it.state == AdUnitResultStates.COMPLETED) {
                        log("Ad unit state changed to ${AdUnitResultStates.EXPIRED}")
                        it.state = AdUnitResultStates.EXPIRED
                        it.adAdapter.adProviderId?.let { adProviderId ->
                            stillConsumedIds.add(adProviderId)
                        }
                        consumedCallbacks.remove(it)?.let { cb -> deferredCallbacks.add(cb) }
                        // The dismissed hook fires only on the DISPLAYED path, with the shown
                        // interval of the displayed result. It runs while adStorageLock is held,
                        // so an override must not wait on another thread that needs this store.
                        adUnitResult?.let { result ->
                            val adShownTime = result.shownTimeInterval
                            fireDismissedEvent(it.adAdapter, adShownTime)
                        }
                    }
                }
            }

            stillConsumedIds.forEach {
                _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
            }
            deferredCallbacks.forEach { it.invoke() }
        }

        // The Consumed event is emitted even when the passed result is not in the store. In that
        // case no callback is found and nothing else happens.
        if (adUnitResult?.state == AdUnitResultStates.EXPIRED) {
            log("Marking ad ${adUnitResult.adAdapter.adProviderId} as consumed (expired on show)")
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(adUnitResult.adAdapter.adProviderId))
            val callback = adStorageLock.withLock {
                consumedCallbacks.remove(adUnitResult)
            }
            callback?.invoke()
        }

        log("onUpdateAdUnitResult() - Exit")
    }

    override fun expireAdResultForSelection(selectionId: Long, adAdapterId: String?) {
        logV("expireAdResultForSelection($selectionId, $adAdapterId) - Entry")
        val stillConsumedIds = mutableListOf<String>()
        // Invoked after the lock is released to prevent lock-ordering problems with handlers
        // that may interact with this store.
        val deferredCallbacks = mutableListOf<() -> Unit>()

        // A null adAdapterId matches every adapter in the selection. An entry whose adapter has no
        // request context never matches.
        adStorageLock.withLock {
            val adResults =
                adStorage.filter {
                    it.state != AdUnitResultStates.EXPIRED &&
                        it.adAdapter.requestContext?.selectionId == selectionId &&
                        (
                            (adAdapterId == null) ||
                                (adAdapterId == it.adAdapter.adProviderId)
                        )
                }

            adResults.forEach {
                // The adapter is cleaned up while the lock is held, and its entry stays in the
                // list as EXPIRED.
                it.adAdapter.cleanup()
                it.state = AdUnitResultStates.EXPIRED
                stillConsumedIds.add(it.adAdapter.adProviderId)
                consumedCallbacks.remove(it)?.let { cb -> deferredCallbacks.add(cb) }
                log("Ad result expired for selection $selectionId $adAdapterId")
            }
        }

        stillConsumedIds.forEach {
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
        }
        deferredCallbacks.forEach { it.invoke() }
        logV("expireAdResultForSelection() - Exit")
    }

    override fun expireConsumedResultsForAdapter(adapter: AdAdapter) {
        log("expireConsumedResultsForAdapter(${adapter.adNetworkName}) - Entry")
        val stillConsumedIds = mutableListOf<String>()
        // Invoked after the lock is released to prevent lock-ordering problems with handlers
        // that may interact with this store.
        val deferredCallbacks = mutableListOf<() -> Unit>()

        // Matching uses the network name without regard to case, so "NetA" and "neta" match. READY
        // entries are spared, so any other live state, including DISPLAYED, is expired.
        adStorageLock.withLock {
            adStorage.filter {
                it.state != AdUnitResultStates.EXPIRED &&
                    it.state != AdUnitResultStates.READY &&
                    it.adAdapter.adNetworkName.equals(adapter.adNetworkName, ignoreCase = true)
            }.forEach {
                log("Ad unit state changed to ${AdUnitResultStates.EXPIRED} (consumed)")
                it.state = AdUnitResultStates.EXPIRED
                stillConsumedIds.add(it.adAdapter.adProviderId)
                consumedCallbacks.remove(it)?.let { cb -> deferredCallbacks.add(cb) }
            }
        }

        stillConsumedIds.forEach {
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
        }
        deferredCallbacks.forEach { it.invoke() }
        log("expireConsumedResultsForAdapter() - Exit")
    }

    /**
     * This result comes from the same sort as retrieveAdResults, so the state comparator takes
     * precedence over the supplied one.
     */
    override fun retrieveAdResult(comparator: AdUnitResultComparator?): AdUnitResult? {
        return retrieveAdResults(comparator)?.firstOrNull()
    }

    override fun retrieveAdResults(comparator: AdUnitResultComparator?): List<AdUnitResult>? {
        log("retrieveAdResults(${comparator?.javaClass?.simpleName}) - Entry")
        var result: List<AdUnitResult>? = null

        adStorageLock.withLock {
            val adResults = adStorage.filter { it.state != AdUnitResultStates.EXPIRED }
            // Sorting is skipped for a single entry, so the supplied comparator is not installed
            // on that path. An empty result is reported as null rather than as an empty list.
            result = when (adResults.size) {
                0 -> null
                1 -> adResults
                else -> {
                    adUnitResultStateComparator.setDeeperComparator(comparator)
                    adResults.sortedWith(adUnitResultStateComparator)
                }
            }
        }

        log("retrieveAdResults() - Exit($result)")
        return result
    }

    /**
     * Only loaded entries are counted, which differs from the list length and from
     * getAdResultCount.
     */
    override val storageSize: Int
        get() {
            adStorageLock.withLock {
                return adStorage.count { it.isLoaded() }
            }
        }

    /**
     * Entries are counted unless their load is invalid, matched by network name without regard to
     * case.
     */
    override fun getStorageSizeForAdapter(adapter: AdAdapter): Int {
        adStorageLock.withLock {
            return adStorage.count {
                !it.isLoadInvalid() &&
                    it.adAdapter.adNetworkName.equals(adapter.adNetworkName, ignoreCase = true)
            }
        }
    }

    /**
     * EXPIRED can be counted too, since expired entries remain in the list until swept.
     */
    override fun getAdResultCount(state: AdUnitResultStates): Int {
        adStorageLock.withLock {
            return adStorage.count { it.state == state }
        }
    }

    /**
     * Only the list is copied. The AdUnitResult objects are shared, so state changes made later
     * are visible through the snapshot.
     */
    override val storage: List<AdUnitResult>
        get() {
            adStorageLock.withLock {
                // Snapshot copy so callers can iterate without holding the lock.
                return CopyOnWriteArrayList(adStorage)
            }
        }

    /**
     * Open so a subclass can supply its own entries. Both adding paths that take an adapter create
     * their entries here.
     */
    protected open fun createAdUnitResult(adAdapter: AdAdapter): AdUnitResult {
        return AdUnitResult(adAdapter)
    }

    /**
     * Each message is prefixed with the ad unit so logs from several controllers can be told
     * apart.
     */
    private fun log(message: String) {
        Timber.internal("core").d("[AdStorageControllerImpl] $adUnit $message")
    }

    private fun logV(message: String) {
        Timber.internal("core").v("[AdStorageControllerImpl] $adUnit $message")
    }

    private fun logW(
        throwable: Throwable,
        message: String,
    ) {
        Timber.internal("core").w(throwable, "[AdStorageControllerImpl] $adUnit $message")
    }

    /**
     * Does nothing here. It is called from onUpdateAdUnitResult for each completed entry expired
     * after a display.
     */
    protected open fun fireDismissedEvent(
        adAdapter: AdAdapter,
        adShownTime: Long,
    ) {
        // Override in sub-classes
    }
}
