package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.rawToEcpm
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.BestLoadedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.Fuzzer
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.toPreciseLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import java.math.BigDecimal
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private const val CAPPED_PICK = "price picked by price discovery"
private const val ECHOED_TO_PRICE_DISCOVERY = " before echoing to price discovery"

/**
 * Self-contained engine that owns its own coroutine scope and processes
 * [CacherMessage]s sequentially from a channel. "cacher" because it pre-loads
 * and caches ad instances.
 *
 * The cacher manages load scheduling, caching, callback dispatching, expiry
 * and timeout management. App foreground/background changes arrive from the
 * [AppLifecycleProvider]; show, revenue and deactivation signals are forwarded
 * through the public methods.
 *
 * A load first checks the cache (look-aside) and delivers a cached ad right
 * away if one exists.
 */
internal class AdCacher(
    private var configuration: CacherConfiguration,
    private var priceDiscovery: PriceDiscovery,
    private val adLoader: AdLoader,
    private val appLifecycleProvider: AppLifecycleProvider,
    private var adapterFactories: Map<AdCallID, () -> AdAdapter?>,
    private val retriever: AdCacheRetriever = SimpleRetriever(),
    private val cachedAdObserver: CachedAdObserver = CachedAdObserver { _, _, _ -> },
    private val purgedAdObserver: PurgedAdObserver = PurgedAdObserver { _, _ -> },
    private val bestLoadedAdObserver: BestLoadedAdObserver = BestLoadedAdObserver { _ -> },
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
    parentScope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    adUnit: AdUnits? = null,
    timeoutGraceEmaStore: TimeoutGraceEma.Store? = null,
) {
    // The short random id tells cacher instances apart in logs.
    internal val id: String = UUID.randomUUID().toString().take(8)
    private val logId = if (adUnit != null) "id=$id, adUnit=$adUnit" else "id=$id"

    // A null adUnit means not fullpage, so consumed ads are always released at once.
    private val isFullpageAdUnit: Boolean = adUnit?.type?.isAnyOf(
        AdTypes.INTERSTITIAL, AdTypes.REWARDED, AdTypes.SPLASH, AdTypes.HOT_SPLASH
    ) ?: false

    // -- Internal types ---------------------------------------------------

    private data class Selection(
        val adCall: AdCall,
        val requestedPrice: BigDecimal,
        /** Floor price to set on the ad request; `null` means the ad request
         * should not explicitly set a floor price. [requestedPrice] is still
         * the price reported to price discovery and recorded in cache state. */
        val floorForLoader: BigDecimal?,
    )

    private inner class LoaderRouter : AdLoaderCallback {
        override fun adLoaded(
            adCallId: AdCallID,
            adInfo: AdInfo,
            fillPrice: BigDecimal?,
            adapter: AdAdapter,
        ) {
            // Callbacks may arrive on any thread, so they only post to the channel; all state
            // changes happen on the single consumer loop. With an unlimited channel trySend fails
            // only after the channel is closed, so results arriving after shutdown are dropped.
            channel.trySend(
                CacherMessage.LoadResult(adCallId, adapter, CacherMessage.LoadResult.Outcome.Loaded(adInfo, fillPrice))
            )
        }

        override fun adLoadFailed(adCallId: AdCallID, error: AdLoaderError, adapter: AdAdapter) {
            channel.trySend(
                CacherMessage.LoadResult(adCallId, adapter, CacherMessage.LoadResult.Outcome.Failed(error))
            )
        }
    }

    // -- Coroutine infrastructure -----------------------------------------

    private val scope = CoroutineScope(parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext[Job]))
    // Unlimited capacity keeps trySend from failing for lack of room, so public methods and
    // adapter callbacks never block or lose a message while the cacher runs.
    internal val channel = Channel<CacherMessage>(capacity = Channel.UNLIMITED)

    // -- Typed state machine ----------------------------------------------

    private val store = AdCacheStore(configuration.adCalls)

    private val callbackHandler = CallbackHandler(scope, mainDispatcher, channel, logId)

    private var state: CacherState = CacherState.Initialized
    private val adCallTimeoutJobs = mutableMapOf<AdCallID, Job>()
    private val expiryTimerJobs = mutableMapOf<AdCallID, Job>()

    private var lastFloorPrice = BigDecimal.ZERO

    // Publisher floor price from the last load call, passed to the loader.
    // Unlike lastFloorPrice (which always has a value, possibly 0), this is
    // null when no floor was specified.
    private var publisherFloorPrice: BigDecimal? = null

    // No-fill streaks, reset by a fill and by a publisher load() call. The
    // small streak counts consecutive no-fills requested at or below the
    // epsilon price; the generic streak counts all consecutive no-fills.
    private var noFillStreakSmall = 0
    private var noFillStreakGeneric = 0

    // Last adapter-facing error recorded by the loader. Used as the fallback
    // when a publisher load() call cannot be served (no ad + streaks
    // exhausted) so awaiting callers don't always see NoFill. Cleared on
    // publisher load() call and on a fill.
    private var lastLoadError: A11AdLoadError? = null

    // Tracks the last best-ad callID emitted to the observer, so updates fire
    // only when the best cached ad changes.
    private var lastBestAdCallId: AdCallID? = null

    private var graceTimerJob: Job? = null

    // Adaptive grace EMA state lives in [timeoutGraceEma].

    private var isForeground: Boolean = appLifecycleProvider.isStarted()

    private val timeoutGraceEma = TimeoutGraceEma(now, timeoutGraceEmaStore)

    private var lifecycleJob: Job? = null
    private var shuttingDown: Boolean = false

    init {
        logInternal(
            "init: $logId, adCalls=${configuration.adCalls.size}, " +
                "capacity=${configuration.adCacheCapacity}, " +
                "maxConcurrent=${configuration.maxConcurrentAdCalls}, " +
                "timeoutGrace=${configuration.timeoutGrace.toLogString()}, " +
                "timeoutGraceSigma=${configuration.timeoutGraceSigma}, " +
                "timeoutGraceEmaFactor=${configuration.timeoutGraceEmaFactor}, " +
                "timeoutGraceEmaAlpha=${configuration.timeoutGraceEmaAlpha}, " +
                "timeoutGraceEmaMax=${configuration.timeoutGraceEmaMax.toLogString()}, " +
                "notificationTimeout=${configuration.notificationTimeout.toLogString()}, " +
                "noFill=${configuration.noFill}, " +
                "updateOn=${configuration.updateOn}"
        )

        scope.launch {
            // Messages are handled strictly one at a time in arrival order, which is why the
            // mutable fields need no locking. The best-ad check runs after every message, so any
            // handler that changes the cache is covered without calling it itself.
            for (msg in channel) {
                handle(msg)
                notifyBestLoadedAdIfChanged()
            }
        }

        // Subscribe to app lifecycle events for foreground/background routing
        lifecycleJob = scope.launch {
            appLifecycleProvider.events.collect { event ->
                when (event) {
                    Lifecycle.Event.ON_START -> channel.trySend(CacherMessage.ForegroundChanged(true))
                    Lifecycle.Event.ON_STOP -> channel.trySend(CacherMessage.ForegroundChanged(false))
                    else -> Unit
                }
            }
        }
    }

    // -- Public API (publisher + adapter entry point) ---------------------

    fun load(floorPrice: BigDecimal?, callback: AdLoadCallback) {
        logInternal(
            "load: $logId, floorPrice=${floorPrice.toLogString()}, " +
                "callbackTimeout=${configuration.notificationTimeout.toLogString()}"
        )
        channel.trySend(CacherMessage.Load(floorPrice, callback))
    }

    fun deactivateAdCall(adCallId: AdCallID, onProcessed: (Boolean) -> Unit = {}) {
        logInternal("deactivateAdCall: $logId, adCallID=$adCallId")
        channel.trySend(CacherMessage.Deactivate(adCallId, onProcessed))
    }

    fun markShowRequested() {
        logInternal("markShowRequested: $logId")
        channel.trySend(CacherMessage.ShowRequested)
    }

    fun markAdShown(adCallId: AdCallID) {
        logInternal("markAdShown: $logId, adCallID=$adCallId")
        channel.trySend(CacherMessage.MarkShown(adCallId))
    }

    fun markAdRevenue(adCallId: AdCallID, revenue: BigDecimal) {
        logInternal("markAdRevenue: $logId, adCallID=$adCallId, revenue=${revenue.toLogString()}")
        channel.trySend(CacherMessage.MarkRevenue(adCallId, revenue))
    }

    fun shutdown() {
        logInternal("shutdown: $logId")
        channel.trySend(CacherMessage.Shutdown)
    }

    /**
     * Applies an already-built configuration, price discovery and adapter
     * factories to the running cacher.
     */
    fun reconfigure(
        configuration: CacherConfiguration,
        priceDiscovery: PriceDiscovery,
        adapterFactories: Map<AdCallID, () -> AdAdapter?>,
    ) {
        logInternal("reconfigure: $logId")
        channel.trySend(CacherMessage.Reconfigure(configuration, priceDiscovery, adapterFactories))
    }

    // -- Message handler --------------------------------------------------

    private fun handle(msg: CacherMessage) {
        when (msg) {
            is CacherMessage.Load -> handleLoad(msg)
            is CacherMessage.Deactivate -> handleDeactivate(msg)
            CacherMessage.ShowRequested -> recordShowInterval()
            is CacherMessage.MarkShown -> handleMarkShown(msg)
            is CacherMessage.CachedAdConsumed -> handleCachedAdConsumed(msg)
            is CacherMessage.MarkRevenue -> handleMarkRevenue(msg)
            is CacherMessage.LoadResult -> handleLoadResult(msg)
            is CacherMessage.Reconfigure -> handleReconfigure(msg)
            is CacherMessage.ForegroundChanged -> handleForegroundChanged(msg)
            CacherMessage.ExpiryCheck -> handleExpiryCheck()
            CacherMessage.GraceExpired -> handleGraceExpired()
            CacherMessage.NotificationTimeoutExpired -> handleNotificationTimeout()
            CacherMessage.Shutdown -> handleShutdown()
        }
    }

    // -- Message handlers -------------------------------------------------

    private fun handleLoad(msg: CacherMessage.Load) {
        // Purge expired ads before scheduling so they don't hold storage
        // capacity.
        purgeExpired()

        // A null floor is kept as null for the loader, so no floor is set on the request, while
        // price discovery and price rounding get 0.
        lastFloorPrice = msg.floorPrice ?: BigDecimal.ZERO
        publisherFloorPrice = msg.floorPrice
        // A new publisher load() gives loading a fresh chance even after an earlier load went to
        // sleep on no-fill streaks.
        noFillStreakSmall = 0
        noFillStreakGeneric = 0
        lastLoadError = null

        // The callback is registered before the look-aside, so a cached ad found right away goes
        // to this caller.
        callbackHandler.start(msg.callback, configuration.notificationTimeout)

        // Look-aside: deliver immediately if a cached ad exists.
        retriever.pickAd(store.getCachedSnapshot())?.let { dispatchCachedAd(it) }

        cancelGraceTimer()
        // Backgrounded is left alone here: startNewLoad will set it again if the app is still in
        // the background, and the foreground handler moves it back to Loading.
        if (state == CacherState.Initialized || state == CacherState.Sleeping || state == CacherState.LoadingGrace)
            state = CacherState.Loading
        logInternal("load will startNewLoad: $logId")
        startNewLoad()
    }

    private fun handleDeactivate(msg: CacherMessage.Deactivate) {
        // All three places are cleared because the adCallID may be loading, cached or shown; an
        // unknown ID is harmless.
        val active = store.release(msg.adCallId)
        val cached = store.cacheRemove(msg.adCallId)
        val shown = store.shownRemove(msg.adCallId)
        cancelExpiryTimer(msg.adCallId)

        if (active != null) {
            cancelAdCallTimeout(msg.adCallId)
            adLoader.cleanup(active.adapter)
        }

        if (active == null && cached == null && shown == null) {
            logInternal("deactivateAdCall: $logId, adCallID not found (possibly already consumed)")
        }

        // Push the best remaining cached ad to storage and report whether one
        // is available.
        val filledSlot = retriever.pickAd(store.getCachedSnapshot())?.also { pushCachedAdToStorage(it) } != null
        // Reports true when any cached ad remains after the removal, not only when the deactivated
        // one was replaced.
        msg.onProcessed(filledSlot)
        logInternal("deactivateAdCall will startNewLoad: $logId")
        wakeAndLoad()
    }

    /** Purges expired cached ads. Returns the count purged. */
    private fun purgeExpired(): Int {
        val nowTime = now()
        // A snapshot is filtered so that removing entries does not change the collection being
        // iterated.
        val expired = store.getCachedSnapshot().filter { it.isExpired(nowTime) }
        for (ad in expired) {
            store.cacheRemove(ad.adCall.id)
            cancelExpiryTimer(ad.adCall.id)
            adLoader.cleanup(ad.adapter)

            val ageMs = nowTime - ad.cachedAtMillis
            logInternal(
                "adCachePurge: $logId, adCallID=${ad.adCall.id}, ageMs=$ageMs, " +
                    "maxAge=${ad.adCall.maxAge.toLogString()}"
            )
            purgedAdObserver.onAdPurged(ad.adapter, ageMs)
        }
        return expired.size
    }

    private fun handleMarkShown(msg: CacherMessage.MarkShown) {
        val shown = store.markShown(msg.adCallId)
        if (shown == null) {
            logInternal("markAdShown: $logId, adCallID=${msg.adCallId} not in cache (possibly already consumed), ignoring")
            return
        }
        // The shown ad no longer expires from the cache; nothing new is loaded
        // until the fullpage closes.
        cancelExpiryTimer(msg.adCallId)
        logInternal("markAdShown: $logId, slot freed, not loading until close")
    }

    private fun handleMarkRevenue(msg: CacherMessage.MarkRevenue) {
        if (!configuration.updateOn.updatesOnAdRevenue) {
            logInternal("markAdRevenue: $logId, adCallID=${msg.adCallId}, updateOn=${configuration.updateOn}, skipping PD update")
            return
        }

        // Convert the raw revenue into eCPM; non-positive revenue is treated
        // as unknown.
        val revenueEcpm = if (msg.revenue.signum() > 0) msg.revenue.rawToEcpm() else null
        // Revenue for an ad whose requested price is no longer recorded cannot be tied to a
        // price-discovery request and is dropped.
        val requestedPrice = store.requestedPriceForFilled(msg.adCallId)
        if (requestedPrice == null) {
            logInternalE("markAdRevenue: $logId, adCallID=${msg.adCallId} has no recorded requested price, ignoring")
            return
        }

        logInternal(
            "markAdRevenue: $logId, adCallID=${msg.adCallId}, " +
                "requestedPrice=${requestedPrice.toLogString()}, " +
                "revenueEcpm=${revenueEcpm.toLogString()}"
        )
        // Cap the revenue eCPM before echoing it to price discovery (logged if it
        // capped).
        val cappedRevenueEcpm = EcpmUpdateCap.capOrNull(
            revenueEcpm, configuration.ecpmUpdateCap, msg.adCallId, "revenue eCPM"
        )
        logCapClampIfNeeded(
            "markAdRevenue", "fillPrice", revenueEcpm, cappedRevenueEcpm, msg.adCallId,
            ECHOED_TO_PRICE_DISCOVERY,
        )
        priceDiscovery.update(
            msg.adCallId, requestedPrice,
            AdCallResult.Fill(cappedRevenueEcpm),
        )
    }

    private fun handleLoadResult(msg: CacherMessage.LoadResult) {
        // Reject results for adapters that are no longer pending (matched by
        // adapter identity).
        if (!store.isPendingByIdentity(msg.adapter)) {
            logInternalE("adLoadResult: $logId, adCallID=${msg.adCallId} not pending (by identity), ignoring")
            adLoader.cleanup(msg.adapter)
            return
        }

        cancelAdCallTimeout(msg.adCallId)

        when (val outcome = msg.outcome) {
            is CacherMessage.LoadResult.Outcome.Loaded -> {
                // A fill price of zero or below is treated as unknown; the ad is still cached and
                // delivered.
                val fillPriceEcpm = outcome.fillPrice?.let { raw ->
                    if (raw.signum() > 0) raw.rawToEcpm() else null
                }
                val cached = store.cacheAd(
                    msg.adCallId, outcome.adInfo, fillPriceEcpm, now()
                )
                logInternal(
                    "adLoaded: $logId, adCallID=${msg.adCallId}, " +
                        "fillPriceRaw=${outcome.fillPrice.toLogString()}, " +
                        "fillPriceEcpm=${fillPriceEcpm.toLogString()}, " +
                        "effectivePrice=${cached?.effectivePrice().toLogString()}"
                )
                // cacheAd can return null. The caller is still told the load succeeded and the
                // streaks are reset, but no expiry timer, price update or storage push happens.
                if (cached != null) {
                    startExpiryTimer(cached)
                    if (configuration.updateOn.updatesOnLoad) {
                        val cappedFillPriceEcpm = EcpmUpdateCap.capOrNull(
                            fillPriceEcpm, configuration.ecpmUpdateCap, msg.adCallId, "reported eCPM"
                        )
                        logCapClampIfNeeded(
                            "adLoaded", "fillPrice", fillPriceEcpm, cappedFillPriceEcpm, msg.adCallId,
                            ECHOED_TO_PRICE_DISCOVERY,
                        )
                        priceDiscovery.update(
                            msg.adCallId, cached.requestedPrice,
                            AdCallResult.Fill(cappedFillPriceEcpm),
                        )
                    } else {
                        logInternal("adLoaded: $logId, adCallID=${msg.adCallId}, updateOn=${configuration.updateOn}, skipping PD update")
                    }

                    // Push the best cached ad to storage.
                    retriever.pickAd(store.getCachedSnapshot())?.let { pushCachedAdToStorage(it) }
                }
                noFillStreakSmall = 0
                noFillStreakGeneric = 0
                lastLoadError = null
                // The fresh adapter goes to a waiting caller whether or not it was cached.
                callbackHandler.dispatchLoaded(outcome.adInfo, msg.adapter)
                logInternal("adLoaded will startNewLoad: $logId")
            }

            is CacherMessage.LoadResult.Outcome.Failed ->
                handleFailedOutcome(msg, outcome.error, isCacherTimeout = false)

            CacherMessage.LoadResult.Outcome.Timeout ->
                handleFailedOutcome(msg, AdLoaderError.Timeout, isCacherTimeout = true)
        }

        wakeAndLoad()
    }

    private fun handleFailedOutcome(msg: CacherMessage.LoadResult, error: AdLoaderError, isCacherTimeout: Boolean) {
        logInternal("adLoadFailed: $logId, adCallID=${msg.adCallId}, error=$error")
        val active = store.release(msg.adCallId)
        // Only a real no-fill from a call that was still active is reported to price discovery;
        // errors and timeouts are not sent as NoFill. The streaks and the last error are updated
        // for every failure, whatever its kind.
        if (active != null && error is AdLoaderError.NoFill)
            priceDiscovery.update(msg.adCallId, active.requestedPrice, AdCallResult.NoFill)
        // Tell the loader that the cacher timed this load out.
        if (isCacherTimeout) adLoader.notifyLoadTimeout(msg.adapter)
        adLoader.cleanup(msg.adapter)
        recordNoFill(active?.requestedPrice)
        // Kept so that when the streaks run out, a waiting caller sees the most recent failure
        // instead of a generic NoFill.
        lastLoadError = error.toA11Error()
        logInternal("adLoadFailed: $logId, noFillStreakSmall=$noFillStreakSmall, noFillStreakGeneric=$noFillStreakGeneric")
        logInternal("adLoadFailed will startNewLoad: $logId")
    }

    /**
     * Records a no-fill at [requestedPrice]. The generic streak (counted
     * against `sleepAfterNoFillsGeneric`) always increments. The small streak
     * (counted against `sleepAfterNoFillsEpsilon`) increments only when
     * [requestedPrice] is known and at or below `noFill.epsilon`; otherwise it
     * is reset. Called from every failed load and from enqueue failures.
     */
    private fun recordNoFill(requestedPrice: BigDecimal?) {
        // The generic streak counts every failure. The small streak only runs while failures keep
        // coming at or below epsilon, so one failure above epsilon resets it to 0; with epsilon
        // 0.01 the prices 0.01, 0.005, 0.5 leave it at 0 and the generic streak at 3.
        noFillStreakGeneric++
        val fastPath = requestedPrice != null &&
            requestedPrice <= configuration.noFill.epsilon
        if (fastPath) {
            noFillStreakSmall++
        } else {
            noFillStreakSmall = 0
        }
    }

    private fun handleGraceExpired() {
        graceTimerJob = null
        // Grace expiry moves only LoadingGrace back to Loading. Other states stay as they are, and
        // startNewLoad applies its own guards.
        if (state == CacherState.LoadingGrace)
            state = CacherState.Loading
        logInternal("startGraceTimer will startNewLoad: $logId")
        startNewLoad()
    }

    private fun handleForegroundChanged(msg: CacherMessage.ForegroundChanged) {
        if (shuttingDown) return

        // Repeated events with the same state are ignored, so a second ON_START does not start
        // loads again.
        if (isForeground == msg.isForeground) return
        isForeground = msg.isForeground
        logInternal("foregroundChanged: $logId, isForeground=$isForeground")
        if (isForeground) {
            // Ads may have expired while the app was in the background, and their timers only post
            // ExpiryCheck, so they are purged before loading again.
            purgeExpired()
            if (state == CacherState.Backgrounded)
                state = CacherState.Loading
            startNewLoad()
        }
    }

    private fun handleNotificationTimeout() {
        // If the caller was already served or failed, a late timeout does nothing.
        if (!callbackHandler.isPending) return

        val cachedAd = retriever.pickAd(store.getCachedSnapshot())
        if (cachedAd != null)
            dispatchCachedAd(cachedAd)
        else
            callbackHandler.dispatchFailed(A11AdLoadError.Timeout)
    }

    /** Fires the [BestLoadedAdObserver] when the best cached ad changes. */
    private fun notifyBestLoadedAdIfChanged() {
        // During shutdown the best ad is reported as none, so observers get one final update
        // clearing it before the loop ends.
        val bestCached = if (shuttingDown) null else retriever.pickAd(store.getCachedSnapshot())
        val bestId = bestCached?.adCall?.id
        // The observer fires only on a change of adCallID, so a push of the same best ad after
        // each message does not call it again.
        if (bestId == lastBestAdCallId) return
        lastBestAdCallId = bestId
        logInternal("bestLoadedAdChanged: $logId, adCallID=${bestId ?: "none"}")
        bestLoadedAdObserver.onBestLoadedAdChanged(bestCached?.adapter?.adInfo)
    }

    private fun dispatchCachedAd(cached: CachedAd) {
        pushCachedAdToStorage(cached)
        callbackHandler.dispatchLoaded(cached.adInfo, cached.adapter)
    }

    /**
     * Pushes a cached ad to the observer's storage. Consuming it sends
     * [CacherMessage.CachedAdConsumed] with its adCallID back to the cacher.
     */
    private fun pushCachedAdToStorage(cached: CachedAd) {
        cachedAdObserver.onAdCached(cached.adapter, cached.effectivePrice()) {
            channel.trySend(CacherMessage.CachedAdConsumed(cached.adCall.id))
        }
    }

    private fun handleCachedAdConsumed(msg: CacherMessage.CachedAdConsumed) {
        // For fullpage ads the adapter consumes the ad at show time, not at
        // close. Mark it shown, stop its expiry timer and don't try to load
        // anything until the fullpage closes.
        if (isFullpageAdUnit && (store.isShown(msg.adCallId) || store.markShown(msg.adCallId) != null)) {
            cancelExpiryTimer(msg.adCallId)
            logInternal("cachedAdConsumed: $logId, adCallID=${msg.adCallId}, consumed on show, slot freed, not loading until close")
            // Push the next best cached ad to storage.
            retriever.pickAd(store.getCachedSnapshot())?.let { pushCachedAdToStorage(it) }
            return
        }

        // Remove the consumed ad from the cache, or else from the shown ads.
        val released = store.cacheRemove(msg.adCallId) ?: store.shownRemove(msg.adCallId)
        logInternal("cachedAdConsumed: $logId, adCallID=${msg.adCallId}, released=${released != null}")

        // Push the next best cached ad to storage.
        retriever.pickAd(store.getCachedSnapshot())?.let { pushCachedAdToStorage(it) }

        // Only cancel the expiry timer and reload if the ad was actually released.
        if (released != null) {
            cancelExpiryTimer(msg.adCallId)
            logInternal("cachedAdConsumed will startNewLoad: $logId")
            wakeAndLoad()
        }
    }

    private fun handleShutdown() {
        // Shutdown may be requested more than once; only the first request tears things down.
        if (shuttingDown) return
        shuttingDown = true

        lifecycleJob?.cancel()
        lifecycleJob = null

        cancelGraceTimer()
        adCallTimeoutJobs.values.forEach(Job::cancel)
        adCallTimeoutJobs.clear()
        expiryTimerJobs.values.forEach(Job::cancel)
        expiryTimerJobs.clear()
        callbackHandler.cancel()

        // Clean up any adapters still loading in the underlying loader.
        for (call in store.pendingSnapshot()) adLoader.cleanup(call.adapter)

        // Closing the channel ends the consumer loop after messages already queued. Later trySend
        // calls fail, and timer jobs using send would throw, which is why they are cancelled
        // first.
        channel.close()
    }

    private fun handleReconfigure(msg: CacherMessage.Reconfigure) {
        if (shuttingDown) return

        configuration = msg.configuration
        priceDiscovery = msg.priceDiscovery
        adapterFactories = msg.adapterFactories
        // The pool is updated after the new configuration is stored, and loads for the new pool
        // start right away.
        store.updatePool(configuration.adCalls)

        logInternal(
            "handleReconfigure: $logId, " +
                "adCalls=${configuration.adCalls.size}, " +
                "capacity=${configuration.adCacheCapacity}, " +
                "maxConcurrent=${configuration.maxConcurrentAdCalls}, " +
                "timeoutGrace=${configuration.timeoutGrace.toLogString()}, " +
                "timeoutGraceSigma=${configuration.timeoutGraceSigma}, " +
                "timeoutGraceEmaFactor=${configuration.timeoutGraceEmaFactor}, " +
                "timeoutGraceEmaAlpha=${configuration.timeoutGraceEmaAlpha}, " +
                "timeoutGraceEmaMax=${configuration.timeoutGraceEmaMax.toLogString()}, " +
                "notificationTimeout=${configuration.notificationTimeout.toLogString()}, " +
                "noFill=${configuration.noFill}, " +
                "updateOn=${configuration.updateOn}"
        )

        // Let the next load cycle pick the restructured pool up
        wakeAndLoad()
    }

    /**
     * Selects and enqueues ad calls until a guard stops it: app backgrounded,
     * cached ads at capacity, no-fill streak threshold met, grace timer
     * active, max concurrent ad calls reached, or no ad call available.
     *
     * When nothing more can be loaded and a caller is waiting on an empty
     * cache, it is failed with [A11AdLoadError.NoFill], or with the last load
     * error once the no-fill streaks are exhausted.
     */

    private fun startNewLoad() {
        if (shuttingDown) return
        logInternal(
            "startNewLoad: $logId, pendingAdCalls=${store.pendingSize}, " +
                "cachedAdCalls=${store.cachedSize}, cachedAds=${store.cachedSummary()}, " +
                "storageCapacity=${configuration.adCacheCapacity}, " +
                "noFillStreaks=$noFillStreakSmall/$noFillStreakGeneric, graceTimerActive=${graceTimerJob != null}"
        )

        // Each pass enqueues at most one call and then checks the guards again, so several calls
        // can start in one go up to maxConcurrentAdCalls. When the app is in the background,
        // nothing is loaded.
        while (isForeground) {
            // The guards run in this order: capacity, no-fill streaks, grace timer, concurrency,
            // then selection. The order decides which state is left behind. A full cache means
            // Sleeping even while the grace timer runs.
            if (store.cachedSize >= configuration.adCacheCapacity) {
                logInternal("startNewLoad: $logId, skipping, storage at capacity")
                state = CacherState.Sleeping
                return
            }

            if (noFillStreakSmall >= configuration.noFill.sleepAfterNoFillsEpsilon ||
                noFillStreakGeneric >= configuration.noFill.sleepAfterNoFillsGeneric
            ) {
                logInternal(
                    "startNewLoad: $logId, no-fill streaks exhausted " +
                        "(small=$noFillStreakSmall/${configuration.noFill.sleepAfterNoFillsEpsilon}, " +
                        "epsilon=${configuration.noFill.epsilon.toLogString()}, generic=$noFillStreakGeneric/${configuration.noFill.sleepAfterNoFillsGeneric})"
                )
                // A waiting caller is failed only when nothing is cached. If an ad is cached, the
                // caller either already received it on load or gets it when the notification
                // timeout fires.
                if (callbackHandler.isPending && store.isCacheEmpty)
                    callbackHandler.dispatchFailed(lastLoadError ?: A11AdLoadError.NoFill)
                state = CacherState.Sleeping
                return
            }

            if (graceTimerJob != null) {
                logInternal("startNewLoad: $logId, skipping, grace timer active")
                state = CacherState.LoadingGrace
                return
            }

            // This leaves the state at Loading, not Sleeping, because a pending result or timeout
            // will call startNewLoad again.
            if (store.pendingSize >= configuration.maxConcurrentAdCalls) {
                logInternal("startNewLoad: $logId, skipping, max concurrent calls reached")
                state = CacherState.Loading
                return
            }


            val selection = selectNextAdCall(makePriceDiscoveryContext())
            // An empty pick ends the loop; without this exit the loop would keep asking price
            // discovery with the same context.
            if (selection == null) {
                logInternal("startNewLoad: $logId, no ad call available")

                // Surface the terminal result to a waiting caller instead of
                // relying on them eventually calling load().
                if (callbackHandler.isPending && store.isCacheEmpty)
                    callbackHandler.dispatchFailed(A11AdLoadError.NoFill)

                state = CacherState.Sleeping
                return
            }

            logInternal(
                "startNewLoad: $logId, selected adCallID=${selection.adCall.id}, " +
                    "price=${selection.requestedPrice.toLogString()}"
            )
            enqueueAdCall(selection)
            state = CacherState.Loading
        }

        logInternal("startNewLoad: $logId, skipping, app backgrounded")
        state = CacherState.Backgrounded
    }

    private fun makePriceDiscoveryContext(): PriceDiscoveryContext {
        val priceDiscoveryContext = store.toPriceDiscoveryContext()
        logInternal("makePriceDiscoveryContext: $logId, context=$priceDiscoveryContext")
        return priceDiscoveryContext
    }

    private fun selectNextAdCall(priceDiscoveryContext: PriceDiscoveryContext): Selection? {
        val (adCall, rawPrice) =
            priceDiscovery.next(priceDiscoveryContext, lastFloorPrice) ?: return null

        return makeSelection(adCall, rawPrice)
    }

    /** Turns a raw price-discovery pick into the request-ready [Selection],
     * applying the ecpmUpdateCap clamp, the `minSettingFloorPriceThreshold` floor logic
     * (requested price reported to price discovery, optional ad-request
     * floor), and the dynamic-call floor attachment. */
    private fun makeSelection(adCall: AdCall, rawPrice: BigDecimal): Selection {
        // AdMobPro calls skip both the cap and the floor logic. The raw price is reported as is
        // and no floor is set on the request.
        if (adCall.callType is AdCallType.AdMobPro) {
            return Selection(adCall, rawPrice, null)
        }
        val cap = configuration.ecpmUpdateCap
        // Non-dynamic call: no floor machinery, only clamp the price to the cap.
        if (adCall.callType !is AdCallType.Dynamic) {
            val capped = capPicked(rawPrice, cap, adCall.id)
            logCapClampIfNeeded("makeSelection", "price", rawPrice, capped, adCall.id)
            return Selection(adCall, capped, null)
        }
        val minThreshold = configuration.minSettingFloorPriceThreshold
        val priceRounding = AdPriceRounding.resolveRequestPrice(rawPrice, lastFloorPrice, minThreshold)
        when {
            priceRounding.belowThreshold -> logInternal(
                "makeSelection: $logId, adCallID=${adCall.id}, price=${rawPrice.toLogString()} " +
                    "below mSFPT=${minThreshold.toLogString()}, not setting floor price on " +
                    "ad call, reporting price=0 to price discovery"
            )
            priceRounding.floorForLoader == null -> logInternal(
                "makeSelection: $logId, adCallID=${adCall.id}, price=${rawPrice.toLogString()} " +
                    "rounded to 0, not setting floor price on ad call"
            )
            priceRounding.requestedPrice.compareTo(rawPrice) != 0 -> logInternal(
                "makeSelection: $logId, adCallID=${adCall.id}, " +
                    "floorPrice=${lastFloorPrice.toLogString()}, " +
                    "${rawPrice.toLogString()} -> ${priceRounding.requestedPrice.toLogString()}"
            )
        }
        // Clamp the requested price to the cap; when a floor is set on the ad
        // request, it uses the clamped price as well.
        val cappedRequestedPrice = capPicked(priceRounding.requestedPrice, cap, adCall.id)
        logCapClampIfNeeded("makeSelection", "price", priceRounding.requestedPrice, cappedRequestedPrice, adCall.id)
        // The floor sent on the request is the capped requested price, not the rounded one. When
        // rounding gives no floor, the request has none, but the capped price is still what gets
        // reported.
        val floorForLoader = if (priceRounding.floorForLoader != null) cappedRequestedPrice else null
        return Selection(adCall, cappedRequestedPrice, floorForLoader)
    }

    /**
     * Clamps a price picked by price discovery to the configured eCPM update cap.
     */
    private fun capPicked(price: BigDecimal, cap: BigDecimal?, adCallId: AdCallID): BigDecimal {
        return EcpmUpdateCap.cap(price, cap, adCallId, CAPPED_PICK)
    }

    /**
     * Logs when [EcpmUpdateCap] actually changed a value. Compares BigDecimal
     * by value; when either value is absent, any difference counts as a clamp.
     */
    private fun logCapClampIfNeeded(
        site: String,
        what: String,
        price: BigDecimal?,
        cappedPrice: BigDecimal?,
        adCallId: AdCallID,
        suffix: String = "",
    ) {
        // BigDecimal equals also compares scale, so 1.0 and 1.00 would look different; compareTo
        // compares values only. If exactly one side is null, that counts as a clamp.
        val clamped = if (price != null && cappedPrice != null) price.compareTo(cappedPrice) != 0
        else price != cappedPrice
        if (clamped) {
            logInternal(
                "$site: $logId, adCallID=$adCallId, ecpmUpdateCap clamped $what " +
                    "${price.toLogString()} -> ${cappedPrice.toLogString()}$suffix"
            )
        }
    }

    private fun enqueueAdCall(selection: Selection) {
        val adCall = selection.adCall
        val requestedPrice = selection.requestedPrice
        val floorForLoader = selection.floorForLoader
        val adapter = adapterFactories[adCall.id]?.invoke()
        // A factory that is missing or returns null counts as a no-fill at the requested price, so
        // an ad call that cannot be built still ends up sleeping through the streak limits instead
        // of being picked forever.
        if (adapter == null) {
            logInternalE("enqueueAdCall: $logId, no adapter created for adCallID=${adCall.id}")
            recordNoFill(requestedPrice)
            return
        }

        // The call is acquired before loading starts, so a callback that arrives at once still
        // finds it pending by identity.
        store.acquire(ActiveAdCall(adCall, requestedPrice, adapter))

        startAdCallTimeout(adCall, adapter)

        // Start the grace timer only if a timeout grace is configured.
        if (configuration.timeoutGrace > Duration.ZERO)
            startGraceTimer()

        logInternal(
            "enqueueAdCall: $logId, adCallID=${adCall.id}, " +
                "callType=${adCall.callType}, floorForLoader=$floorForLoader"
        )
        adLoader.load(adapter, adCall, floorForLoader, LoaderRouter(), priceDiscovery.makeEventData(adCall.outputExt), publisherFloorPrice)
    }

    private fun handleExpiryCheck() {
        val purged = purgeExpired()
        if (purged > 0) {
            logInternal("expiryCheck purged=$purged, will startNewLoad: $logId")
            wakeAndLoad()
        }
    }

    // -- Expiry timer -----------------------------------------------------

    /**
     * Starts a per-call timer that fires ExpiryCheck once the cached ad's
     * [AdCall.maxAge] has passed. The +1ms ensures the ad is past expiry by
     * the time the check runs.
     */
    private fun startExpiryTimer(cached: CachedAd) {
        val adCallId = cached.adCall.id
        // Loading the same adCallID again replaces its timer, so only one expiry job exists per
        // call.
        expiryTimerJobs[adCallId]?.cancel()
        expiryTimerJobs[adCallId] = scope.launch {
            // Without the extra millisecond the check could run exactly at maxAge, when the ad may
            // not count as expired yet.
            delay(cached.adCall.maxAge + 1.milliseconds)
            channel.send(CacherMessage.ExpiryCheck)
        }
    }

    private fun cancelExpiryTimer(adCallId: AdCallID) {
        expiryTimerJobs.remove(adCallId)?.cancel()
    }

    // -- Grace timer ------------------------------------------------------

    private fun cancelGraceTimer() {
        logInternal("cancelGraceTimer: $logId")
        graceTimerJob?.cancel()
        graceTimerJob = null
    }

    /** Records the interval between show requests for the adaptive grace EMA. */
    private fun recordShowInterval() {
        val sample = timeoutGraceEma.recordShow(configuration) ?: return
        // A sample that is dropped because the clock did not move is told apart from one over the
        // max, only for the log.
        val skip = when {
            sample.discarded && sample.intervalSecs <= 0.0 -> ", clock did not advance, skipped"
            sample.discarded -> ", over max, skipped"
            else -> ""
        }
        logInternal(
            "showInterval: $logId, interval=${sample.intervalSecs}s$skip, " +
                "ema=${sample.emaSecs}s"
        )
    }

    private fun startGraceTimer() {
        // Each enqueue restarts the grace timer, so the grace runs from the most recent enqueue.
        graceTimerJob?.cancel()
        val base = timeoutGraceEma.graceBase(configuration)
        val sigma = configuration.timeoutGraceSigma
        val duration = fuzzTimeoutGrace(base, sigma)
        logInternal(
            "startGraceTimer: $logId, duration=${duration.toPreciseLogString()}, " +
                "base=${base.toPreciseLogString()}, " +
                "configured=${configuration.timeoutGrace.toPreciseLogString()}, " +
                "sigma=$sigma, emaFactor=${configuration.timeoutGraceEmaFactor}, " +
                "ema=${timeoutGraceEma.effectiveShowIntervalSecs(configuration)}s"
        )
        graceTimerJob = scope.launch {
            delay(duration)
            channel.send(CacherMessage.GraceExpired)
        }
    }

    // -- Per-adcall load timeout ------------------------------------------

    private fun startAdCallTimeout(adCall: AdCall, adapter: AdAdapter) {
        adCallTimeoutJobs[adCall.id]?.cancel()
        logInternal("startAdCallTimeout: $logId, adCallID=${adCall.id}, duration=${adCall.loadTimeout.toLogString()}")
        // The timeout job captures this adapter rather than looking it up later, so a timer left
        // over from an earlier attempt on the same adCallID carries the old adapter and fails the
        // pending-by-identity check in handleLoadResult.
        adCallTimeoutJobs[adCall.id] = scope.launch {
            delay(adCall.loadTimeout)
            // Send the adapter the timeout belongs to, so handleLoadResult's
            // identity check can reject a stale timer.
            channel.send(
                CacherMessage.LoadResult(adCall.id, adapter, CacherMessage.LoadResult.Outcome.Timeout)
            )
        }
    }

    private fun cancelAdCallTimeout(adCallId: AdCallID) {
        adCallTimeoutJobs.remove(adCallId)?.cancel()
    }

    // -- Helpers ----------------------------------------------------------

    private fun wakeAndLoad() {
        if (shuttingDown) return
        // Only Sleeping is woken here; Backgrounded still needs a foreground event.
        if (state == CacherState.Sleeping) state = CacherState.Loading
        startNewLoad()
    }

    private fun logInternal(log: String) {
        YoLog.d(TAG, log)
    }

    private fun logInternalE(log: String) {
        YoLog.e(TAG, log)
    }

    /** Map an adapter-facing [AdLoaderError] to the public [A11AdLoadError]. */
    private fun AdLoaderError.toA11Error(): A11AdLoadError = when (this) {
        AdLoaderError.NoFill -> A11AdLoadError.NoFill
        AdLoaderError.Timeout -> A11AdLoadError.Timeout
        is AdLoaderError.Error -> A11AdLoadError.Failed(this)
    }

    companion object {
        private const val TAG = "AdCacher"

        /** Max fuzz offset relative to the grace duration. */
        const val TIMEOUT_GRACE_MAX_FUZZ_PERCENT = 0.5

        internal fun fuzzTimeoutGrace(grace: Duration, sigma: Double?): Duration {
            // Without sigma the grace is used unchanged. Otherwise it is randomized in seconds,
            // with the fuzz offset limited to TIMEOUT_GRACE_MAX_FUZZ_PERCENT of the grace.
            if (sigma == null) return grace
            return Fuzzer.logNormal(
                grace.toDouble(DurationUnit.SECONDS),
                sigma,
                TIMEOUT_GRACE_MAX_FUZZ_PERCENT,
            ).toDuration(DurationUnit.SECONDS)
        }
    }
}
