/*
 * Runs several ad units of one ad type as a single fill source. loadAd opens a session and
 * dispatches rounds of unit requests into the pool. A load callback is accepted only when it
 * matches the unit's outstanding request id. showAd hands the first still-loaded entry, in the
 * pool's selection order, to the host. State is shared across the pool, the owned adapter per
 * unit, the in-flight requests, the per-unit and whole-round timeouts, the showing lock and the
 * waiting and notified flags; a load that arrives during a show or in background is held and
 * resumed on close, watchdog reclaim or foreground. Developer callbacks are posted to the main
 * looper and dropped once destroy has run.
 */
package com.drateno.mas.multiunit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.ad.Yodo1MasFullScreenAdAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.network.Yodo1MasNetworkConnectivityChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Multi-unit fill controller: loads several ad units into a {@link Yodo1MasMultiUnitPool} and shows the best ready one.
 */
public final class Yodo1MasMultiUnitCoordinator<A extends Yodo1MasAdAdapterBase> {

    private static final String TAG = "Yodo1MasMultiUnit";

    /* Per-unit load timeout. */
    private static final long UNIT_LOAD_TIMEOUT_MS = 45_000L;

    /** A dispatched unit request awaiting its callback. */
    public static final class InFlight<A extends Yodo1MasAdAdapterBase> {
        /**
         * Set to a fresh UUID per dispatch and compared with the id the adapter carries, so only
         * the latest load for a unit is accepted and older callbacks for it are ignored.
         */
        final String requestId;
        /**
         * Round id is the session id, a '#' and the round sequence; it is carried into the unit
         * request analytics and the logs.
         */
        final String roundId;
        final String sessionId;
        /**
         * Clock time at dispatch; request durations and the timeout log's waited seconds are
         * measured from it.
         */
        final long startedAt;
        final int priority;

        public InFlight(String requestId, String roundId,
                        String sessionId, long startedAt, int priority) {
            this.requestId = requestId;
            this.roundId = roundId;
            this.sessionId = sessionId;
            this.startedAt = startedAt;
            this.priority = priority;
        }
    }


    /**
     * All timeouts and developer callbacks are posted to the main looper through this handler, so
     * destroy can drop every pending one with a single call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Yodo1MasMultiUnitHost<A> host;
    private final Yodo1MasMultiUnitPool<A> pool;
    private final Yodo1MasMultiUnitClock clock;

    /**
     * Unit id to the adapter currently owned for that unit. A callback is current only if it comes
     * from this adapter, and the entry is removed whenever that adapter is destroyed, so the next
     * dispatch for the unit creates a fresh adapter.
     */
    private final Map<String, A> adaptersByUnitId = new HashMap<>();

    /**
     * Adapters kept loaded after the show watchdog fired (see {@link #handleShowWatchdogFired}).
     * <p>
     * An entry is destroyed by {@link #retireReclaimedAdapterIfNeeded} when the unit's next request reuses the adapter.
     */
    private final Set<A> reclaimedAdapters = Collections.newSetFromMap(new IdentityHashMap<A, Boolean>());
    /**
     * Unit id to its one outstanding request; a new dispatch for the same unit replaces the
     * record, so callbacks and timeouts of the older request no longer match.
     */
    private final Map<String, InFlight<A>> inFlight = new HashMap<>();
    /**
     * Unit id to its pending per-unit timeout runnable, kept so it can be removed on callback, on
     * replacement or on destroy.
     */
    private final Map<String, Runnable> unitTimeoutRunnables = new HashMap<>();

    /**
     * Cleared once by destroy and never set back; every public entry point and every posted task
     * checks it first.
     */
    private volatile boolean active = true;

    /**
     * Showing lock: while set, loadAd only marks the load as waiting and showAd refuses; it is
     * cleared by a show error, a close, the watchdog or destroy.
     */
    private volatile boolean showing;
    private A showingAdapter;
    private Yodo1MasMultiUnitPool.Entry<A> showingEntry;

    /**
     * waiting means a loadAd call still expects a loaded or failed notification;
     * pendingLoadNotified means the loaded notice for that call has already been posted.
     */
    private boolean waiting;
    private boolean pendingLoadNotified;

    /** Current load session; cleared when a session ends. */
    private String sessionId;
    /**
     * Counts rounds within the current session and goes back to zero with each new session; round
     * ids are built from it.
     */
    private int roundSeq;
    private String currentRoundId;

    /**
     * Set when {@code loadAd()} arrives while the app is in background; the load resumes on foreground.
     */
    private boolean loadDeferredInBackground;

    /** Set on {@code loadAd()}; lets the developer query side distinguish not-called from no-cache. */
    private volatile boolean loadCallSeen;

    /**
     * Last result of the connectivity check, reported only with the unit request analytics; it
     * reads unknown until a check completes.
     */
    private String connectivityResult = "unknown";

    /** Whole-round load timeout. */
    private Runnable wholeLoadTimeoutRunnable;

    /**
     * Clock time when the current show started; while it is zero, showDurationMs reports zero.
     */
    private long showStartedAt;

    /** Set when an initial round starts, until its first dispatch. */
    private volatile boolean initialDispatchPending;

    /**
     * Weak, so the coordinator doesn't keep a finished screen alive; resolveActivity falls back to
     * the helper's current activity when this one is gone or unusable.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Background ends the active round, and foreground resumes a deferred load or re-evaluates the
     * round state.
     */
    private final Yodo1MasHelper.AppStateListener appStateListener = new Yodo1MasHelper.AppStateListener() {
        @Override
        public void onAppBackground() {
            handleAppBackground();
        }

        @Override
        public void onAppForeground() {
            handleAppForeground();
        }
    };

    public Yodo1MasMultiUnitCoordinator(Yodo1MasMultiUnitHost<A> host,
                                        Yodo1MasMultiUnitResolution resolution) {
        // All durations and timeouts are measured with the clock's MONOTONIC instance unless
        // another clock is passed.
        this(host, resolution, Yodo1MasMultiUnitClock.MONOTONIC);
    }

    public Yodo1MasMultiUnitCoordinator(Yodo1MasMultiUnitHost<A> host,
                                        Yodo1MasMultiUnitResolution resolution,
                                        Yodo1MasMultiUnitClock clock) {
        this.host = host;
        this.pool = new Yodo1MasMultiUnitPool<>(resolution);
        this.clock = clock;
        // The listener stays registered until destroy removes it, so an instance that is never
        // destroyed keeps receiving app state changes.
        Yodo1MasHelper.getInstance().addAppStateListener(appStateListener);
    }


    /**
     * Shows the best ready pooled ad through {@link Yodo1MasMultiUnitHost#showAdapter}.
     */
    public void showAd(Activity activity, String placementId, String bidId) {
        if (!active) return;
        // Remembered even when the show is refused, so later dispatches can load with this
        // activity.
        activityRef = new WeakReference<>(activity);

        // Only one ad may show at a time; this refusal is tracked, but no show-failed callback is
        // posted to the developer.
        if (showing) {
            logD("show denied — Showing");
            host.trackPoolShowCalled(false, false, "Showing");
            return;
        }

        // A non-null reason from the host vetoes the show; the failure is posted to the developer
        // rather than delivered on this call stack.
        String showDenyReason = host.onPreShowCheckForPool();
        if (showDenyReason != null) {
            logD("show denied — " + showDenyReason);
            host.trackPoolShowCalled(pool.hasReady(), false, showDenyReason);
            Yodo1MasError showError = new Yodo1MasError(
                    -600201,
                    "Yodo1MasMultiUnit:{Ad show denied: " + showDenyReason + "}");
            postToDeveloper(() -> host.notifyPoolShowFailed(showError));
            return;
        }


        // Ready entries whose adapters no longer report loaded are dropped first, so selection and
        // the ready count reflect usable ads only.
        purgeNotReady();

        /* Log candidate order only when debug logging is on (log-only string build). */
        String candidatesAudit = Yodo1MasLog.isEnableDebugLog()
                ? describeReady(pool.readyEntriesInSelectionOrder())
                : "";
        // selectShowEntry walks the candidates in selection order and purges each one whose
        // adapter is not loaded; it returns the first usable entry, or null when none is left.
        Yodo1MasMultiUnitPool.Entry<A> entry = selectShowEntry();
        // Nothing usable after purging: tracked as NoCachedAd and posted with the same error code
        // that the host veto uses.
        if (entry == null || entry.adapter == null) {
            logD("show — candidates=[" + candidatesAudit + "] selected=none denyReason="
                    + "NoCachedAd");
            logD("show failed — no usable ready ad (denyReason=" + "NoCachedAd" + ")");
            host.trackPoolShowCalled(false, false, "NoCachedAd");
            Yodo1MasError showError = new Yodo1MasError(
                    -600201,
                    "Yodo1MasMultiUnit:{Ad show failed: " + "NoCachedAd" + "}");
            postToDeveloper(() -> host.notifyPoolShowFailed(showError));
            return;
        }

        logD("show — candidates=[" + candidatesAudit + "] selected=" + entry.adUnitId);

        A adapter = entry.adapter;
        // A blocked ad is purged and the winner is recomputed, but no other cached entry is tried
        // in this call; the developer gets a show failure.
        if (host.isShowBlockedByAdQuality(adapter)) {
            /* Blocked by ad quality: drop this unit without switching to another one. */
            logD("show — unit " + entry.adUnitId + " blocked by ad quality; not switching");
            host.trackPoolShowCalled(false, false, "AdQualityBlocked");
            purgeEntry(entry);
            updateWinAdapter();
            Yodo1MasError blockedError = new Yodo1MasError(
                    -600201,
                    "Yodo1MasMultiUnit:{MibeFen blocked ad}");
            postToDeveloper(() -> host.notifyPoolShowFailed(blockedError));
            return;
        }

        // Counted before markShowing, so the selected entry is included; for example, two ready
        // entries give readyAtShow 2.
        int readyAtShow = pool.readyEntriesInSelectionOrder().size();
        host.attachShowMetadata(adapter, entry.priority, readyAtShow, entry.roundId);

        // The entry is marked showing, any active round ends and the whole-round timeout is
        // cancelled, so no new request is dispatched while the ad is on screen.
        pool.markShowing(entry);
        pool.endRound();
        cancelWholeLoadTimeout();

        // A show clears waiting and the notified flag; resumeWaiting after the close then acts
        // only if loadAd was called again during the show.
        initialDispatchPending = false;
        showing = true;
        showingAdapter = adapter;
        showingEntry = entry;
        showStartedAt = clock.nowMs();
        waiting = false;
        pendingLoadNotified = false;

        logD("show — unit=" + entry.adUnitId + " priority=" + entry.priority
                + " round=" + entry.roundId + " readyCount=" + readyAtShow + " " + poolCounts());

        // The host learns the showing adapter is the winner and records the show as started before
        // the adapter's show is requested; revenue is then paid if the host finds it due.
        host.updateWinAdapter(adapter);
        host.trackPoolShowCalled(true, true, null);
        host.payRevenueIfNeeded(adapter);

        // The watchdog starts before showAdapter, so an ad that never reports close is still
        // reclaimed through handleShowWatchdogFired.
        host.startShowWatchdog();
        host.showAdapter(adapter, activity, placementId, bidId);


        /* The adapter may reject and emit an error synchronously; in that case failure owns
         * notification, watchdog cleanup, and next-round recovery. */
        if (showing && showingAdapter == adapter) {
            host.onPoolShowStarted();
        }
    }

    public void loadAd(Activity activity) {
        if (!active) return;
        activityRef = new WeakReference<>(activity);
        // Recorded so that isLoaded can tell LoadNotTriggered apart from NoCachedAd.
        loadCallSeen = true;
        purgeNotReady();

        // During a show the load is only remembered; resumeWaiting, run after a close, a show
        // error or a watchdog reclaim, picks it up.
        if (showing) {
            waiting = true;
            pendingLoadNotified = false;
            logD("load skipped — ad is showing, will resume after close");
            host.trackPoolLoadCalled(pool.hasReady(), false, "Showing");
            return;
        }

        // In background the load is deferred; handleAppForeground sees loadDeferredInBackground
        // and continues it through resumeWaiting.
        if (host.isAppInBackground()) {
            waiting = true;
            pendingLoadNotified = false;
            loadDeferredInBackground = true;
            logD("load skipped — app in background, will resume on foreground (cached=" + pool.hasReady() + ")");
            host.trackPoolLoadCalled(pool.hasReady(), false, "Background");
            return;
        }

        /* The pre-load check is skipped when a cached ad already exists. */
        boolean hasCachedBeforeCheck = pool.hasReady();
        if (!hasCachedBeforeCheck) {
            String loadDenyReason = host.onPreLoadCheckForPool();
            // A veto ends the session, so the next load starts with a fresh session id and a round
            // count of zero.
            if (loadDenyReason != null) {
                waiting = false;
                pendingLoadNotified = false;
                regenerateSession();
                logD("load denied — " + loadDenyReason);
                host.notifyPoolLoadDenied(loadDenyReason);
                return;
            }
        }

        // Cached path: the developer is told loaded at once, and a top-up round starts only when
        // no round is running and the pool still has free slots.
        if (hasCachedBeforeCheck) {
            ensureSession();
            boolean dispatchMayStart = !pool.isRoundActive() && !pool.isFull();
            // The planned dispatches are computed only for tracking; beginRound plans again when
            // it actually dispatches.
            boolean dispatchPlanned = dispatchMayStart && !plannedDispatches(false, true).isEmpty();
            host.trackPoolLoadCalled(true, dispatchPlanned, null);
            notifyLoadedNow();
            if (dispatchMayStart && !showing && !host.isAppInBackground()) beginRound(false);
            return;
        }

        waiting = true;
        pendingLoadNotified = false;

        // With a round already running, this call joins it: refill tops up free slots, and
        // updateRoundState may finish the round or fail the waiting load.
        if (pool.isRoundActive()) {
            boolean dispatchPlanned = !plannedDispatches(false, false).isEmpty();
            host.trackPoolLoadCalled(false, dispatchPlanned, null);
            refill();
            updateRoundState();
            return;
        }

        // A fresh round waits for the connectivity result; the callback checks active, showing and
        // background again, because any of them may have changed in the meantime.
        Yodo1MasNetworkConnectivityChecker.getInstance().check(activity, result -> {
            if (!active) return;

            connectivityResult = result;
            // An unreachable network fails the load at once and resets the session; a timed-out
            // check still goes ahead.
            if ("unreachable".equals(result)) {
                waiting = false;
                regenerateSession();
                logD("load denied — " + "NoNetwork");
                host.notifyPoolLoadDenied("NoNetwork");
                return;
            }
            if ("timeout".equals(result)) {
                logD("connectivity check timed out, proceeding anyway");
            }
            // Returning here leaves waiting set, so a show that ends later resumes this load
            // through resumeWaiting.
            if (showing || host.isAppInBackground()) return;

            ensureSession();
            boolean dispatchPlanned = !plannedDispatches(true, true).isEmpty();
            host.trackPoolLoadCalled(false, dispatchPlanned, null);
            // initial=true lets the pool use its initial dispatch set when nothing is loading yet.
            beginRound(true);
        });
    }

    /** Load callback; only the unit's current request can enter the pool. */
    public void handleAdapterLoad(A adapter) {
        if (!active) return;
        // The adapter is mapped back to its pool entry, and the entry's unit to its outstanding
        // request; either may be missing for a stale callback.
        Yodo1MasMultiUnitPool.Entry<A> entry = pool.entryForAdapter(adapter);
        InFlight<A> flight = entry != null ? inFlight.get(entry.adUnitId) : null;
        // Stale, duplicate or unknown callbacks are only logged; their adapter is destroyed only
        // when nothing else refers to it.
        if (!isCurrentRequest(adapter, entry, flight)) {
            logIgnoredCallback(adapter, entry, flight, "load");
            discardStaleCallback(entry, adapter);
            return;
        }
        // The request record and its timeout are removed first, so a timeout firing later for the
        // same request finds nothing to do.
        inFlight.remove(entry.adUnitId);
        cancelUnitTimeout(entry.adUnitId);

        long now = clock.nowMs();
        // The entry becomes ready with the adapter's current eCPM and the load time.
        pool.markReady(entry, adapter.getEcpm(), now);
        logD("load success — unit=" + entry.adUnitId + " priority=" + entry.priority
                + " round=" + flight.roundId + " " + poolCounts());
        trackUnitRequest(entry, flight, adapter, null);
        host.recordLoadSuccess();
        // This may notify the waiting developer, end a complete round or dispatch into free slots.
        updateRoundState();
    }

    /** SDK failure callback; a silent lost request is handled by timeout instead of this method. */
    public void handleAdapterLoadError(A adapter, Yodo1MasError error) {
        if (!active) return;
        Yodo1MasMultiUnitPool.Entry<A> entry = pool.entryForAdapter(adapter);
        InFlight<A> flight = entry != null ? inFlight.get(entry.adUnitId) : null;
        if (!isCurrentRequest(adapter, entry, flight)) {
            logIgnoredCallback(adapter, entry, flight, "loadError");
            discardStaleCallback(entry, adapter);
            return;
        }
        inFlight.remove(entry.adUnitId);
        cancelUnitTimeout(entry.adUnitId);
        // The entry is marked failed in the pool, then the adapter is destroyed and unit ownership
        // released, so the next dispatch for this unit creates a fresh adapter.
        pool.markFailed(entry);

        // A null error is replaced with the generic load-failed error, so the log and the
        // analytics always get a code.
        if (error == null) {
            error = new Yodo1MasError(-600202, "Ad load failed");
        }
        logD("load failed — unit=" + entry.adUnitId + " priority=" + entry.priority
                + " round=" + flight.roundId + " errorCode=" + error.getCode()
                + " message=" + error.getMessage() + " " + poolCounts());
        trackUnitRequest(entry, flight, adapter, error);
        destroyAdapterForEntry(entry, adapter);
        updateRoundState();
    }

    /**
     * Loaded-again callback after an expired ad was reloaded; updates only that unit's pool eCPM.
     */
    public void handleAdapterAdInfoRefreshed(A adapter) {
        if (!active) return;
        Yodo1MasMultiUnitPool.Entry<A> entry = pool.entryForAdapter(adapter);
        // Only the adapter currently owned for its unit may update the pool; any other adapter is
        // logged and ignored.
        if (entry == null || adaptersByUnitId.get(entry.adUnitId) != adapter) {
            logD("ignored expired-ad reload — unit is not owned (unit=" + adapter.getAdUnitId() + ")");
            return;
        }
        // refreshReadyEcpm returns false when the unit is not ready; in that case the pool is left
        // unchanged.
        if (!pool.refreshReadyEcpm(entry.adUnitId, adapter.getEcpm())) {
            /* The unit is no longer ready; do not add it back to the pool. */
            logD("ignored expired-ad reload — unit is not ready (unit=" + entry.adUnitId + ")");
            return;
        }
        logD("expired ad reloaded — unit=" + entry.adUnitId + " " + poolCounts());
        // The new eCPM can change which ready entry is best, so the host's winner is recomputed.
        updateWinAdapter();
    }

    /** Show callback. Failure deliberately does NOT switch to another cached creative. */
    public void handleAdapterShowError(Yodo1MasError error) {
        // Ignored unless a show is in progress, so an error arriving after a close or a reclaim
        // has no effect.
        if (!active || !showing) return;
        A adapter = showingAdapter;
        // This local shadows the field; the field is written below as this.showing.
        Yodo1MasMultiUnitPool.Entry<A> showing = showingEntry;
        if (error == null) {
            error = new Yodo1MasError(-600201, "Ad show failed");
        }

        logW("show failed to open — unit=" + (showing != null ? showing.adUnitId : "-")
                + " round=" + (showing != null ? showing.roundId : "-")
                + " durationMs=" + showDurationMs()
                + " errorCode=" + error.getCode() + " message=" + error.getMessage()
                + " (no auto switch)");
        // The showing lock is released before cleanup, so resumeWaiting at the end is not blocked
        // by it.
        host.cancelShowWatchdog();
        this.showing = false;
        showingAdapter = null;
        showingEntry = null;
        host.resetShowStateForPool();

        // The failed entry is purged, which destroys its adapter; with no entry, the adapter owned
        // for the unit is removed from the map and destroyed instead.
        if (showing != null) {
            purgeEntry(showing);
        } else if (adapter != null) {
            A owned = adaptersByUnitId.remove(adapter.getAdUnitId());
            if (owned != null) host.destroyAdapter(owned);
        }
        updateWinAdapter();
        host.updateFullScreenShowingState(false);
        // Every show outcome ends the session, so the round ids that follow begin a new sequence.
        regenerateSession();
        Yodo1MasError showError = error;
        postToDeveloper(() -> host.notifyPoolShowFailed(showError));
        // Continues a load that arrived during the show.
        resumeWaiting();
    }

    /** User/adapter close. Callbacks for any non-showing adapter are ignored. */
    public void handleAdapterClosed(A adapter) {
        if (!active) return;
        // Only the showing adapter's close counts; closes from reclaimed or pooled adapters are
        // logged and ignored.
        if (!showing || adapter != showingAdapter) {
            logD("ignored close — adapter is not the showing one (unit=" + adapter.getAdUnitId()
                    + " showing=" + showing + ")");
            return;
        }

        host.cancelShowWatchdog();
        this.showing = false;
        showingAdapter = null;
        Yodo1MasMultiUnitPool.Entry<A> closing = showingEntry;
        showingEntry = null;
        // Duration is read before the show state is reset.
        long duration = showDurationMs();
        host.resetShowStateForPool();

        // A shown ad is never reused: its adapter is destroyed and the entry goes back to idle.
        destroyAdapterForEntry(closing, adapter);
        if (closing != null) {
            logD("show closed — unit=" + closing.adUnitId + " priority=" + closing.priority
                    + " round=" + closing.roundId + " durationMs=" + duration);
            pool.resetToIdle(closing);
        }
        updateWinAdapter();
        host.updateFullScreenShowingState(false);
        regenerateSession();

        // Posted to the main looper and skipped if destroy runs before it.
        postToDeveloper(() -> host.notifyPoolClosed(adapter));
        resumeWaiting();
    }

    /**
     * The show watchdog fired. Drop the showing lock so fill resumes; when {@code keepAdapterForLateClose} is set
     * and an adapter is showing, keep the creative loaded instead of destroying it.
     *
     * @return {@code true} if a showing ad was reclaimed.
     */
    public boolean handleShowWatchdogFired(boolean keepAdapterForLateClose) {
        if (!active || !showing) return false;

        A timedOut = showingAdapter;
        Yodo1MasMultiUnitPool.Entry<A> timedOutEntry = showingEntry;
        // Keeping the adapter needs both the flag and a showing adapter; with the flag set but no
        // adapter, there is nothing to keep and nothing to destroy.
        boolean retain = keepAdapterForLateClose && timedOut != null;
        logW("show reclaimed — close missing after the watchdog (unit="
                + (timedOutEntry != null ? timedOutEntry.adUnitId : "-")
                + " priority=" + (timedOutEntry != null ? timedOutEntry.priority : -1)
                + " round=" + (timedOutEntry != null ? timedOutEntry.roundId : "-")
                + " durationMs=" + showDurationMs()
                + " ready=" + pool.readyCount() + " loading=" + pool.loadingCount()
                + " keepAdapter=" + retain + ")");

        // The lock is cleared first so that resumeWaiting below can dispatch.
        showing = false;
        showingAdapter = null;
        showingEntry = null;
        host.resetShowStateForPool();

        if (retain) {
            /* Keep it loaded and remember it; it is retired when the unit's next request reuses it. */
            reclaimedAdapters.add(timedOut);
        } else {
            destroyAdapterForEntry(timedOutEntry, timedOut);
        }
        // The entry is reset even when its adapter is kept; the adapter stays in adaptersByUnitId,
        // so the unit's next dispatch finds it in reclaimedAdapters and replaces it.
        if (timedOutEntry != null) pool.resetToIdle(timedOutEntry);

        updateWinAdapter();
        host.updateFullScreenShowingState(false);
        regenerateSession();
        resumeWaiting();
        // Returns true whether the adapter was kept or destroyed.
        return true;
    }

    /** Off the main thread the answer comes from the pool snapshot. */
    public boolean hasCachedAd() {
        if (!active) return false;
        // Off the main thread nothing is purged, and the pool's snapshot is read instead of the
        // live state.
        if (!isMainThread()) return !showing && pool.snapshotHasReady();

        // On the main thread stale entries are purged first, so the answer covers only adapters
        // that still report loaded.
        purgeNotReady();
        boolean cached = !showing && pool.hasReady();
        return cached;
    }

    public boolean isLoaded() {
        if (!active) return false;
        if (!isMainThread()) return isLoadedFromSnapshot();

        purgeNotReady();
        // The volatile flag is read once, so the result and the reason agree.
        boolean showing = this.showing;
        boolean loaded = !showing && pool.hasReady();

        // Reasons in order: Showing; a pending ad quality check; Loading, for a loading entry or
        // an initial round not yet dispatched; LoadNotTriggered if loadAd was never called;
        // otherwise NoCachedAd.
        String denyReason = null;
        if (!loaded) {
            if (showing) {
                denyReason = "Showing";
            } else if (hasAdQualityGatePending()) {
                denyReason = "AdQualityMonitorPending";
            } else if (pool.hasLoading() || initialDispatchPending) {
                denyReason = "Loading";
            } else {
                denyReason = !loadCallSeen
                        ? "LoadNotTriggered"
                        : "NoCachedAd";
            }
        }
        // Every main-thread check is tracked with its result and reason.
        host.trackPoolReadyChecked(loaded, denyReason);
        return loaded;
    }

    /** Whether any owned adapter is still waiting on the ad quality check. */
    private boolean hasAdQualityGatePending() {
        // Only full-screen adapters expose the ad quality gate; adapters of other types are
        // skipped.
        for (A adapter : adaptersByUnitId.values()) {
            if (adapter instanceof Yodo1MasFullScreenAdAdapterBase) {
                if (((Yodo1MasFullScreenAdAdapterBase) adapter).isAdQualityGatePending()) return true;
            }
        }
        return false;
    }

    /**
     * Off-main-thread check: reads the pool snapshot and reports the result on the main thread.
     */
    private boolean isLoadedFromSnapshot() {
        boolean showing = this.showing;
        boolean loaded = !showing && pool.snapshotHasReady();
        // Same order of reasons as isLoaded, except that the ad quality check is not consulted
        // here.
        String denyReason = loaded
                ? null
                : (showing
                ? "Showing"
                : (pool.snapshotHasLoading() || initialDispatchPending
                ? "Loading"
                : (!loadCallSeen
                ? "LoadNotTriggered"
                : "NoCachedAd")));
        // Tracking is posted to the main looper rather than run on the calling thread, and skipped
        // if destroyed by then.
        handler.post(() -> {
            if (active) host.trackPoolReadyChecked(loaded, denyReason);
        });
        return loaded;
    }

    private void purgeNotReady() {
        // Iterates a copy of the entries, so purging cannot disturb the loop.
        for (Yodo1MasMultiUnitPool.Entry<A> entry : new ArrayList<>(pool.entries())) {
            if (!entry.isReady()) continue;
            A adapter = entry.adapter;
            // A ready entry survives only if it has an adapter and the host still reports that
            // adapter loaded.
            if (adapter != null && host.isAdapterLoaded(adapter)) continue;

            logD("dropping cached unit " + entry.adUnitId + ", MAX ad is no longer ready");
            purgeEntry(entry);
        }
    }

    private void purgeEntry(Yodo1MasMultiUnitPool.Entry<A> entry) {
        A adapter = entry.adapter;
        // Destroys the adapter and drops unit ownership before the entry goes back to idle; an
        // entry without an adapter is only reset.
        if (adapter != null) {
            host.destroyAdapter(adapter);
            adaptersByUnitId.remove(entry.adUnitId);
        }
        pool.resetToIdle(entry);
    }


    /**
     * Returns the entries to dispatch next, capped at two and at the pool's free slots; for
     * example, three free slots and five candidates give two entries, and zero free slots give
     * none.
     */
    private List<Yodo1MasMultiUnitPool.Entry<A>> plannedDispatches(boolean initial, boolean newRound) {
        if (!active || showing || host.isAppInBackground()) {
            return Collections.emptyList();
        }
        // newRound plans for a round about to start, so it needs no active round; otherwise it
        // plans within the active round and needs one.
        if (newRound ? pool.isRoundActive() : !pool.isRoundActive()) {
            return Collections.emptyList();
        }

        int budget = Math.min(pool.freeSlots(), 2);
        if (budget == 0) return Collections.emptyList();

        // The initial set is used only when nothing is loading; otherwise the refill candidates
        // are used.
        boolean initialPlan = initial && !pool.hasLoading();
        List<Yodo1MasMultiUnitPool.Entry<A>> candidates = newRound
                ? (initialPlan ? pool.initialDispatchEntriesForNewRound() : pool.refillCandidatesForNewRound())
                : (initialPlan ? pool.initialDispatchEntries() : pool.refillCandidates());

        List<Yodo1MasMultiUnitPool.Entry<A>> dispatches = new ArrayList<>(Math.min(budget, candidates.size()));
        for (Yodo1MasMultiUnitPool.Entry<A> entry : candidates) {
            if (dispatches.size() >= budget) break;
            dispatches.add(entry);
        }
        return dispatches;
    }


    /**
     * Starts the session's next round, assigns its id and dispatches its first requests; it does
     * nothing during a show, in background or while a round is running.
     */
    private void beginRound(boolean initial) {
        if (!active || showing || host.isAppInBackground() || pool.isRoundActive()) return;

        ensureSession();
        // Round ids are the session id, a '#' and the sequence, so the second round of a session
        // ends in '#2'.
        roundSeq++;
        currentRoundId = sessionId + "#" + roundSeq;
        pool.beginRound(roundSeq);
        // Marks the initial dispatch as pending, so isLoaded reports Loading until dispatchPending
        // consumes the flag.
        initialDispatchPending = initial && !pool.hasLoading();

        logD("round start — round=" + currentRoundId + " initial=" + initial + " " + poolCounts());
        dispatchPending();
    }

    private void dispatchPending() {
        if (!active || !pool.isRoundActive() || showing || host.isAppInBackground()) return;

        // The whole-round timeout runs only while nothing is ready; a ready ad cancels it.
        if (pool.hasReady()) {
            cancelWholeLoadTimeout();
        } else {
            scheduleWholeLoadTimeout();
        }

        // The initial flag is consumed here, so only the first dispatch of a round may use the
        // initial set.
        boolean initial = initialDispatchPending;
        initialDispatchPending = false;
        dispatch(plannedDispatches(initial, false));

        // Checked after dispatching, so a round with nothing left to load ends here.
        if (pool.isRoundComplete()) finishRound();
    }

    private void refill() {
        // Tops up only during an active round that has free slots, with no show in progress and
        // the app in foreground.
        if (!active || !pool.isRoundActive() || showing || host.isAppInBackground() || pool.isFull()) return;
        dispatchPending();
    }

    private void dispatch(List<Yodo1MasMultiUnitPool.Entry<A>> entries) {
        if (entries.isEmpty()) return;

        /* Requests belong to one round, so validate that round once before any side effect. */
        String roundId = currentRoundId;
        if (TextUtils.isEmpty(roundId) || TextUtils.isEmpty(sessionId)) return;

        // Without a usable activity, no entry is marked loading and the entries stay as they were.
        Activity activity = resolveActivity();
        if (activity == null) {
            logW("dispatch deferred — no usable Activity (round=" + roundId + ")");
            return;
        }

        for (Yodo1MasMultiUnitPool.Entry<A> entry : entries) {
            A adapter = adaptersByUnitId.get(entry.adUnitId);
            // A reclaimed adapter found for this unit is destroyed and replaced by a new one,
            // because its late close can no longer be delivered.
            if (adapter != null && reclaimedAdapters.contains(adapter)) {
                retireReclaimedAdapterIfNeeded(adapter);
                adaptersByUnitId.remove(entry.adUnitId);
                entry.adapter = null;
                adapter = null;
            }
            if (adapter == null) {
                // A new adapter gets its unit id plus the base unit id, which is the unit of the
                // entry with priority zero.
                adapter = host.createAdapterForUnit(entry.adUnitId, hostBaseUnitId());
                if (adapter == null) {
                    logW("dispatch skipped — create adapter failed (unit=" + entry.adUnitId
                            + " priority=" + entry.priority + ")");
                    // A failed creation marks only this entry failed; the remaining entries are
                    // still dispatched.
                    pool.markFailed(entry);
                    continue;
                }
                adaptersByUnitId.put(entry.adUnitId, adapter);
            }
            entry.adapter = adapter;

            // Each dispatch gets a fresh UUID; the request id, round and start time go to both the
            // pool and inFlight.
            String requestId = UUID.randomUUID().toString();
            long startedAt = clock.nowMs();
            pool.markLoading(entry, requestId, roundId, startedAt);
            inFlight.put(entry.adUnitId, new InFlight<A>(
                    requestId, roundId, sessionId, startedAt, entry.priority));
            // The timeout is armed before requestLoad, so a callback arriving at once can still
            // find it and cancel it.
            scheduleUnitTimeout(entry.adUnitId, requestId);

            logD("dispatch — unit=" + entry.adUnitId + " priority=" + entry.priority
                    + " round=" + roundId);
            // Full-screen adapters carry their unit's priority themselves.
            if (adapter instanceof Yodo1MasFullScreenAdAdapterBase) {
                ((Yodo1MasFullScreenAdAdapterBase) adapter).multiUnitPriority = entry.priority;
            }
            // requestLoad may call back synchronously; inFlight and the pool state are already set
            // up for that.
            host.requestLoad(adapter, activity, sessionId, requestId, roundId);
        }
    }

    /**
     * Ends the round; with something ready the whole-round timeout stops, otherwise the waiting
     * load is failed.
     */
    private void finishRound() {
        pool.endRound();
        initialDispatchPending = false;
        logD("round end — round=" + currentRoundId + " ready=" + pool.readyCount()
                + "/2 loading=" + pool.loadingCount());
        if (pool.hasReady()) {
            cancelWholeLoadTimeout();
        } else {
            failWaitingIfNeeded();
        }
    }

    /**
     * Runs after each load outcome: refreshes the winner, notifies a waiting load if an ad is
     * ready, then ends or refills the round.
     */
    private void updateRoundState() {
        updateWinAdapter();
        notifyLoadedIfNeeded();
        if (!active || showing) return;

        if (!pool.isRoundActive()) {
            // Outside a round, a waiting load fails only once nothing is ready and no request is
            // outstanding.
            if (!pool.hasReady() && inFlight.isEmpty()) failWaitingIfNeeded();
            return;
        }
        if (pool.isRoundComplete()) {
            finishRound();
        } else {
            refill();
        }
    }


    private void notifyLoadedIfNeeded() {
        if (!active || showing || host.isAppInBackground()) return;
        // Notifies at most once per waiting load, and only when something is ready.
        if (!waiting || pendingLoadNotified || !pool.hasReady()) return;
        notifyLoadedNow();
    }

    private void notifyLoadedNow() {
        // Flags are set before posting, so a second ready result before the callback runs does not
        // post again.
        pendingLoadNotified = true;
        waiting = false;
        updateWinAdapter();
        logD("loaded — notifying developer (" + poolCounts() + ")");
        postToDeveloper(() -> {
            // Checked again when the callback runs, since a show may have started after it was
            // posted.
            if (!showing) host.notifyPoolLoaded();
        });
    }

    private void failWaitingIfNeeded() {
        // Fails only a waiting, unnotified load, with nothing ready and no show in progress.
        if (!active || !waiting || pendingLoadNotified || showing || pool.hasReady()) return;
        cancelWholeLoadTimeout();

        // In background the waiting flag is kept, so the failure is left to the foreground path.
        if (host.isAppInBackground()) {
            logD("load failed — pool exhausted in background, will notify on foreground");
            return;
        }

        waiting = false;
        // The session is reset before the developer is told, and the failure is delivered directly
        // rather than posted.
        regenerateSession();
        logD("load failed — pool exhausted, notifying developer (" + poolCounts() + ")");
        host.notifyPoolLoadFailed(new Yodo1MasError(
                -600202, "Ad load failed"));
    }

    /**
     * Continues a load held by a show or by background: with an ad ready it notifies and tops up,
     * with no round it starts an initial round, otherwise it refills the running round.
     */
    private void resumeWaiting() {
        if (!active || !waiting || showing || host.isAppInBackground()) return;

        purgeNotReady();
        if (pool.hasReady()) {
            notifyLoadedIfNeeded();
            if (!pool.isRoundActive() && !pool.isFull()) {
                ensureSession();
                beginRound(false);
            }
        } else if (!pool.isRoundActive()) {
            ensureSession();
            beginRound(true);
        } else {
            refill();
        }
    }


    /**
     * Creates a session only if none exists; a new session resets the round count and the pool's
     * session state, and its id is passed to the host.
     */
    private void ensureSession() {
        if (!TextUtils.isEmpty(sessionId)) return;

        sessionId = UUID.randomUUID().toString();
        roundSeq = 0;
        pool.resetForNewSession();
        host.setPoolSessionId(sessionId);
    }

    /**
     * Ends the session without starting a new one; ensureSession creates the next one only when a
     * round needs it.
     */
    private void regenerateSession() {
        sessionId = null;
        roundSeq = 0;
        currentRoundId = null;
        initialDispatchPending = false;
        pool.resetForNewSession();
        host.setPoolSessionId(null);
    }

    /** Tears down all adapters, pending callbacks and pool state. */
    public void destroy() {
        // A second call returns here, so destroy runs only once.
        if (!active) return;
        active = false;

        logD("destroyed — " + poolCounts() + " showing=" + showing);

        Yodo1MasHelper.getInstance().removeAppStateListener(appStateListener);
        // Removes every pending timeout and posted developer callback in one call.
        handler.removeCallbacksAndMessages(null);
        cancelWholeLoadTimeout();
        host.cancelShowWatchdog();

        // Pool-held adapters are destroyed and their entries reset first, then every adapter still
        // owned per unit.
        for (Yodo1MasMultiUnitPool.Entry<A> entry : pool.entries()) {
            A adapter = entry.adapter;
            if (adapter == null) continue;
            host.destroyAdapter(adapter);
            pool.resetToIdle(entry);
        }
        for (A adapter : new ArrayList<>(adaptersByUnitId.values())) {
            host.destroyAdapter(adapter);
        }
        reclaimedAdapters.clear();
        adaptersByUnitId.clear();
        inFlight.clear();
        unitTimeoutRunnables.clear();
        pool.endRound();
        // The host's full-screen state is cleared only if a show was in progress.
        if (showing) host.updateFullScreenShowingState(false);
        showing = false;
        showingAdapter = null;
        showingEntry = null;
        waiting = false;
        pendingLoadNotified = false;
        loadDeferredInBackground = false;
        sessionId = null;
        currentRoundId = null;
        initialDispatchPending = false;
    }

    /** A callback must match adapter + unit state + unit-local requestId before it may enter the pool. */
    private boolean isCurrentRequest(A adapter,
                                     Yodo1MasMultiUnitPool.Entry<A> entry,
                                     InFlight<A> flight) {
        // All three must exist, and the entry must still be loading.
        if (adapter == null || entry == null || flight == null) return false;
        if (!entry.isLoading()) return false;

        // The adapter's id must equal the outstanding one and the adapter must still own the unit;
        // the null id of a non-full-screen adapter never equals the UUID stored at dispatch.
        String callbackRequestId = multiUnitRequestId(adapter);
        return TextUtils.equals(flight.requestId, callbackRequestId)
                && adaptersByUnitId.get(entry.adUnitId) == adapter;
    }

    /**
     * Full-screen adapters carry the request id; an adapter of any other type yields null.
     */
    private String multiUnitRequestId(A adapter) {
        return adapter instanceof Yodo1MasFullScreenAdAdapterBase
                ? ((Yodo1MasFullScreenAdAdapterBase) adapter).multiUnitRequestId
                : null;
    }


    /** A creative whose request is no longer current can only be resource cleanup. */
    private void discardStaleCallback(Yodo1MasMultiUnitPool.Entry<A> entry, A adapter) {
        // Destroyed only when no pool entry, no showing slot and no unit ownership still refers to
        // the adapter.
        if (entry == null && adapter != showingAdapter && !adaptersByUnitId.containsValue(adapter)) {
            host.destroyAdapter(adapter);
        }
    }

    private void logIgnoredCallback(A adapter,
                                    Yodo1MasMultiUnitPool.Entry<A> entry,
                                    InFlight<A> flight,
                                    String callbackName) {
        logD("ignored " + callbackName + " — unknown or duplicate request (unit="
                + adapter.getAdUnitId()
                + " entryState=" + (entry != null ? entry.state : "nil")
                + " requestMatch=" + (flight != null && TextUtils.equals(flight.requestId, multiUnitRequestId(adapter))) + ")");
    }

    private void scheduleUnitTimeout(String unitId, String requestId) {
        // Replaces any older timeout for the unit; when it fires, the runnable removes its own map
        // entry before handling the timeout.
        cancelUnitTimeout(unitId);
        Runnable timeoutRunnable = () -> {
            unitTimeoutRunnables.remove(unitId);
            // The captured request id lets a timeout from a replaced request be ignored.
            handleUnitTimeout(unitId, requestId);
        };
        unitTimeoutRunnables.put(unitId, timeoutRunnable);
        handler.postDelayed(timeoutRunnable, UNIT_LOAD_TIMEOUT_MS);
    }

    private void cancelUnitTimeout(String unitId) {
        Runnable runnable = unitTimeoutRunnables.remove(unitId);
        if (runnable != null) handler.removeCallbacks(runnable);
    }

    private void handleUnitTimeout(String unitId, String requestId) {
        if (!active) return;
        InFlight<A> flight = inFlight.get(unitId);
        // Ignored unless the unit's outstanding request is still the one this timeout was armed
        // for.
        if (flight == null || !TextUtils.equals(flight.requestId, requestId)) return;

        Yodo1MasMultiUnitPool.Entry<A> entry = pool.entryForUnit(unitId);
        // The request record is dropped even if the entry has already left the loading state.
        inFlight.remove(unitId);
        if (entry == null || !entry.isLoading()) return;

        // For example, a request started at 1000 that times out at 46000 logs waited=45.0s.
        pool.markTimedOut(entry);
        long now = clock.nowMs();
        logW("load timeout — unit=" + unitId + " priority=" + entry.priority
                + " round=" + flight.roundId
                + " waited=" + String.format(Locale.US, "%.1f", Math.max(0L, now - flight.startedAt) / 1000.0) + "s");
        Yodo1MasError error = new Yodo1MasError(-600202, "Ad load timeout");
        trackUnitRequest(entry, flight, entry.adapter, error);
        // The timed-out adapter is destroyed and ownership released, so the unit is dispatched
        // with a fresh adapter later.
        destroyAdapterForEntry(entry, entry.adapter);
        updateRoundState();
    }

    private void scheduleWholeLoadTimeout() {
        // At most one whole-round timeout is pending; a non-positive host value disables it.
        if (wholeLoadTimeoutRunnable != null) return;
        long timeout = host.getWholeLoadTimeoutMs();
        if (timeout <= 0) return;

        wholeLoadTimeoutRunnable = () -> {
            wholeLoadTimeoutRunnable = null;
            handleWholeLoadTimeout();
        };
        handler.postDelayed(wholeLoadTimeoutRunnable, timeout);
    }

    private void cancelWholeLoadTimeout() {
        if (wholeLoadTimeoutRunnable != null) {
            handler.removeCallbacks(wholeLoadTimeoutRunnable);
            wholeLoadTimeoutRunnable = null;
        }
    }

    private void handleWholeLoadTimeout() {
        // Abandons every still-loading entry of the round: each is recorded as a timeout and its
        // adapter destroyed, then the round and the session end.
        if (!active || !pool.isRoundActive()) return;

        logW("round timeout — round=" + currentRoundId + " timedOut=" + pool.loadingCount()
                + " abandoned=" + inFlight.size() + " ready=" + pool.readyCount());
        for (Yodo1MasMultiUnitPool.Entry<A> entry : new ArrayList<>(pool.entries())) {
            if (!entry.isLoading()) continue;
            InFlight<A> flight = inFlight.remove(entry.adUnitId);
            cancelUnitTimeout(entry.adUnitId);
            pool.markTimedOut(entry);
            // An entry without a request record is still timed out and destroyed, but it is not
            // reported.
            if (flight != null) {
                Yodo1MasError error = new Yodo1MasError(
                        -600202, "Ad load timeout");
                trackUnitRequest(entry, flight, entry.adapter, error);
            }
            destroyAdapterForEntry(entry, entry.adapter);
        }
        pool.endRound();
        initialDispatchPending = false;
        regenerateSession();

        // A waiting load fails with a timeout error unless it was already notified or an ad is
        // ready; in background it stays waiting.
        if (waiting && !pendingLoadNotified && !pool.hasReady()) {
            if (host.isAppInBackground()) return;
            waiting = false;
            logD("load failed — round timed out, notifying developer (" + poolCounts() + ")");
            host.notifyPoolLoadFailed(new Yodo1MasError(
                    -600202, "Ad load timeout"));
        }
    }


    private void handleAppBackground() {
        if (!active) return;

        // Only the round ends; in-flight requests keep their per-unit timeouts.
        boolean roundWasActive = pool.isRoundActive();
        if (roundWasActive) {
            pool.endRound();
            initialDispatchPending = false;
        }

        /* In-flight requests keep loading; only the round timeout is cancelled. */
        cancelWholeLoadTimeout();

        logD("background — " + (roundWasActive ? "round aborted, " : "")
                + "inFlight=" + inFlight.size() + " keeps loading, ready=" + pool.readyCount());
    }

    private void handleAppForeground() {
        if (!active) return;

        // The host's own background state is checked again; if it still reports background,
        // nothing is resumed.
        if (host.isAppInBackground()) return;

        boolean deferred = loadDeferredInBackground;
        loadDeferredInBackground = false;
        logD("foreground — resume (waiting=" + waiting + " ready=" + pool.readyCount()
                + " inFlight=" + inFlight.size() + " deferred=" + deferred + ")");
        // Re-check cached ads before announcing or filling.
        purgeNotReady();
        // A deferred load restarts through resumeWaiting; otherwise the round state is
        // re-evaluated, which may notify or fail a waiting load but starts no new round.
        if (deferred) {
            resumeWaiting();
        } else {
            updateRoundState();
        }
    }


    private Activity resolveActivity() {
        // Prefers the remembered activity, then the helper's current one, which is remembered for
        // next time; returns null if neither is usable.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (isUsable(activity)) return activity;

        activity = Yodo1MasHelper.getInstance().getCurrentActivity();
        if (isUsable(activity)) {
            activityRef = new WeakReference<>(activity);
            return activity;
        }
        return null;
    }

    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private String hostBaseUnitId() {
        // The first entry with priority zero supplies the base unit id; null if there is none.
        for (Yodo1MasMultiUnitPool.Entry<A> entry : pool.entries()) {
            if (entry.priority == 0) return entry.adUnitId;
        }
        return null;
    }

    private Yodo1MasMultiUnitPool.Entry<A> selectShowEntry() {
        List<Yodo1MasMultiUnitPool.Entry<A>> candidates = pool.readyEntriesInSelectionOrder();
        // Iterates a copy because entries are purged while walking; the first entry whose adapter
        // still reports loaded wins.
        for (Yodo1MasMultiUnitPool.Entry<A> entry : new ArrayList<>(candidates)) {
            A adapter = entry.adapter;
            if (adapter != null && host.isAdapterLoaded(adapter)) return entry;

            logD("show — skipping unit " + entry.adUnitId + ", MAX ad is no longer ready");
            purgeEntry(entry);
        }
        return null;
    }

    private void trackUnitRequest(Yodo1MasMultiUnitPool.Entry<A> entry,
                                  InFlight<A> flight,
                                  A adapter,
                                  Yodo1MasError error) {
        // Reported only when a request record exists.
        if (flight == null) return;
        // Clamped at zero; for example, a start at 2000 and now at 3500 give 1500 ms.
        long durationMs = Math.max(0L, clock.nowMs() - flight.startedAt);
        // A null adapter or an empty advert code falls back to a fixed default code.
        String advertCode = adapter != null && !TextUtils.isEmpty(adapter.advertCode)
                ? adapter.advertCode
                : "APPLOVIN";
        Yodo1MasMultiUnitAnalyticsReporter.trackUnitRequest(
                host.getAdType(),
                flight.sessionId,
                flight.roundId,
                flight.priority,
                advertCode,
                entry.adUnitId,
                adapter != null ? adapter.adSourceUnitId : null,
                adapter != null ? adapter.adNetworkUnitId : null,
                adapter != null ? adapter.adRequestResult : null,
                error,
                durationMs,
                connectivityResult
        );
    }

    private long showDurationMs() {
        return showStartedAt > 0 ? Math.max(0L, clock.nowMs() - showStartedAt) : 0L;
    }

    private void updateWinAdapter() {
        // The showing adapter wins while a show is in progress; otherwise the pool's best ready
        // entry wins, or null when nothing is ready.
        A winAdapter = showing ? showingAdapter : null;
        if (winAdapter == null) {
            Yodo1MasMultiUnitPool.Entry<A> best = pool.bestReady();
            winAdapter = best != null ? best.adapter : null;
        }
        host.updateWinAdapter(winAdapter);
    }

    /** Log-only pool summary. */
    private String poolCounts() {
        return "ready=" + pool.readyCount() + " loading=" + pool.loadingCount();
    }

    private String describeReady(List<Yodo1MasMultiUnitPool.Entry<A>> candidates) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < candidates.size(); i++) {
            Yodo1MasMultiUnitPool.Entry<A> entry = candidates.get(i);
            if (i > 0) builder.append(", ");
            // Produces text such as '#0 unitA priority=0, #1 unitB priority=2'.
            builder.append('#').append(i).append(' ').append(entry.adUnitId)
                    .append(" priority=").append(entry.priority);
        }
        return builder.toString();
    }

    private void postToDeveloper(Runnable callback) {
        // Always posted, even from the main thread, and skipped if destroy has run by the time it
        // executes.
        handler.post(() -> {
            if (active) callback.run();
        });
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void logD(String message) {
        // Debug lines are built into the log only when debug logging is enabled, while warnings
        // always go out.
        if (Yodo1MasLog.isEnableDebugLog()) Yodo1MasLog.d(TAG, logPrefix() + message);
    }

    private void logW(String message) {
        Yodo1MasLog.w(TAG, logPrefix() + message);
    }

    private String logPrefix() {
        return "adType=" + host.getAdType().getName() + " multi-unit ";
    }

    /**
     * Returns only the showing adapter, and null when no show is in progress; the winner given to
     * the host can be a ready adapter instead.
     */
    public A getWinAdapter() {
        return showingAdapter;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Destroys the adapter and releases the entry's unit ownership.
     */
    private void destroyAdapterForEntry(Yodo1MasMultiUnitPool.Entry<A> entry, A adapter) {
        if (adapter != null) {
            host.destroyAdapter(adapter);
            if (entry != null) adaptersByUnitId.remove(entry.adUnitId);
        }
        // The entry's adapter reference is cleared even when the adapter argument is null.
        if (entry != null) entry.adapter = null;
    }

    /**
     * A reclaimed adapter reused by a new same-unit request can no longer deliver its late close, so it is destroyed.
     */
    private void retireReclaimedAdapterIfNeeded(A adapter) {
        // The set compares by identity and remove returns false for other adapters, so only a
        // reclaimed adapter is destroyed, and only once.
        if (adapter != null && reclaimedAdapters.remove(adapter)) {
            host.destroyAdapter(adapter);
            logD("reclaimed adapter retired — unit=" + adapter.getAdUnitId()
                    + " late close no longer deliverable");
        }
    }
}
