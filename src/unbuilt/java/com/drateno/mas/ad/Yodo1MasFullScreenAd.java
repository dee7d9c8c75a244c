/*
 * Runs the load, show and close cycle of one full-screen ad format on top of per-network format
 * adapters. In single-unit mode, loadAd turns each network's ad ids into adapters and splits them
 * into two groups. Bidders are all requested at once, and the waterfall is requested one entry at
 * a time in sorted order. An optional timer bounds the whole cycle. Once both groups are done, the
 * loaded adapter with the highest eCPM becomes winAdapter, which showAd later presents. Recorded
 * failures grow an exponential backoff and, at 20 in a row, block further loads; when multi-unit
 * mode resolves as enabled, loads, shows and adapter callbacks go to a coordinator instead. After
 * a show starts, a watchdog counting only foreground time reclaims a show that never closes, and
 * still forwards one late close from that adapter.
 */
package com.drateno.mas.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasAnalyticsDedup;
import com.drateno.mas.analytics.Yodo1MasEventBuilder;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.multiunit.Yodo1MasMultiUnitCoordinator;
import com.drateno.mas.multiunit.Yodo1MasMultiUnitResolution;
import com.drateno.mas.network.Yodo1MasNetworkConnectivityChecker;
import com.drateno.mas.utils.Yodo1MasAdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A is the per-format adapter type; subclasses build, load and show adapters and notify listeners,
 * while this base owns the sequencing and the adapters report back through the handleAdapter
 * methods.
 */
public abstract class Yodo1MasFullScreenAd<A extends Yodo1MasAdAdapterBase> extends Yodo1MasAdBase {
    /**
     * Once recordLoadFailure counts this many recorded failures without a success,
     * isAdServingLimited turns on and every later loadAd is denied as AdServingLimited.
     */
    private static final int MAX_RETRY_COUNT = 20;
    /**
     * Caps the backoff exponent, so delays run 1, 2, 4, 8, 16 and 32 seconds and stay at 32
     * seconds once retryAttempt reaches 5.
     */
    private static final int MAX_RETRY_DELAY_EXPONENT = 5;
    /**
     * Foreground milliseconds a show may run without a close before handleShowWatchdogExpired
     * reclaims it.
     */
    private static final long SHOW_WATCHDOG_MS = 130_000L;
    private static final String AD_SERVING_LIMITED_MESSAGE =
            "The ad serving is limited due to more than "
                    + MAX_RETRY_COUNT
                    + " consecutive failed requests during this session. "
                    + "Please relaunch the application to initiate the ad request again.";

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Bound to the main looper, so delayed failure reports and load-failure listener calls posted
     * here run on the UI thread.
     */
    protected final Handler handler;
    /**
     * Rebuilt on every single-unit load; waterfall entries keep the sorted order of their AdIds
     * and are tried one at a time.
     */
    protected final List<A> waterfallAdapters = new ArrayList<>();
    protected final List<A> bidderAdapters = new ArrayList<>();
    /**
     * Set when {@link #loadAd} is called; cleared by {@link #reset()}.
     * Used by {@link #determineDenyReasonForReady()}.
     */
    protected volatile boolean loadTriggered;
    /** Multi-unit resolution runs at most once until {@link #destroy()}. */
    private boolean multiUnitChecked;
    /**
     * Non-null only after resolveMultiUnitIfNeeded finds multi-unit enabled; while it is active,
     * most public entry points hand off to it.
     */
    private volatile Yodo1MasMultiUnitCoordinator<A> multiUnitCoordinator;
    /**
     * Raised on each multi-unit load and on destroy, so schedulePoolLoadFailure can drop a failure
     * posted for an earlier load.
     */
    private int poolLoadGeneration;
    protected volatile boolean isLoading;
    /**
     * Count of recorded load failures since the last success; it sets the backoff delay and the
     * serving limit, and reset does not clear it.
     */
    protected int retryAttempt;
    protected boolean isAdServingLimited;
    /** Last denial reason from {@link #onPreLoadCheck()} or a local pre-check (e.g. {@code NoAdConfig}). */
    protected String lastLoadFailureReason;
    /**
     * Set by loadAndShowAd; checkAdRequestProcess shows the winner once and then clears it.
     */
    protected boolean autoShow;
    /**
     * True only while a load is waiting for the SDK-initialized broadcast; the receiver acts only
     * if it is still set.
     */
    protected volatile boolean autoLoad;
    protected String adPlacement;
    protected Activity activity;
    protected int curWaterfallIndex = 0;
    /**
     * Bidder callbacks received this cycle, load or error; when it equals the bidder count, the
     * bidder side is done.
     */
    protected volatile int bidderResponsedNum = 0;
    protected boolean isWaterfallAdRequestDone;
    protected boolean isBidderAdRequestDone;
    /**
     * Chosen when the cycle ends or times out, presented by showAd, and cleared by reset.
     */
    protected volatile A winAdapter;
    /**
     * Set once showAdapter has been called; handleAdapterLoad then ignores further loads until
     * reset.
     */
    protected boolean hasShow;
    /**
     * Highest positive eCPM from a loaded bidder; the waterfall stops at any entry whose eCPM is
     * not above it.
     */
    protected double bidderPrice;
    /**
     * Set when the load timer fires, so any load or error callback that arrives later is ignored;
     * cleared before the next request goes out.
     */
    protected boolean isRequstTimeout;
    /**
     * When true, a cycle with no winner counts as a recorded failure and is reported after the
     * backoff delay; when false, it is reported at once and not counted.
     */
    public boolean autoDelayIfLoadFail = true;
    // Show-flow watchdog, used only when a network never calls back after show starts.
    private Yodo1MasShowSessionWatchdog showWatchdog;
    private Yodo1MasHelper.AppStateListener watchdogAppStateListener;
    // Late-close reconciliation only applies to the most recently reclaimed show.
    private boolean reclaimedAwaitingLateClose;
    private A reclaimedAdapter;
    private String reclaimedAdSessionId;

    private Timer timer;
    private TimerTask timeoutCheckTimerTask;
    /**
     * Raised by every stopTimeoutTimer, which invalidates the generation captured by any earlier
     * timer task.
     */
    private volatile int timeoutGeneration;

    /**
     * Waits for the SDK-initialized broadcast queued by loadAd, repeats loadAd once, and then
     * unregisters itself.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (autoLoad) {
                loadAd(activity);
                autoLoad = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

    public Yodo1MasFullScreenAd() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public abstract Yodo1Mas.AdType getAdType();

    /**
     * In multi-unit mode the coordinator answers and no event is tracked here; otherwise the
     * result is also reported as an adReadyChecked event.
     */
    public boolean isLoaded() {
        if (isMultiUnitMode()) {
            return multiUnitCoordinator.isLoaded();
        }
        boolean loaded = hasCachedAd();
        trackAdReadyChecked(loaded);
        return loaded;
    }

    /**
     * Deduplicated per ad type, session and result; a deny reason is sent only on failure,
     * computed when none is given, and any exception is swallowed so analytics does not reach the
     * caller.
     */
    public void trackAdReadyChecked(boolean hasCachedAd, String denyReason) {
        try {
            String adType = getAdType().getName();
            if (!Yodo1MasAnalyticsDedup.shouldReportAdReadyForAdType(adType, adSessionId, hasCachedAd)) {
                return;
            }

            String adResult;
            String finalDenyReason;

            if (hasCachedAd) {
                adResult = "success";
                finalDenyReason = null;
            } else {
                adResult = "fail";
                finalDenyReason = (denyReason != null) ? denyReason : determineDenyReasonForReady();
            }

            Yodo1MasEventBuilder.create("adReadyChecked")
                    .setString("adType", adType)
                    .setString("adSessionId", adSessionId)
                    .setBool("adMultiUnit", isMultiUnitMode())
                    .setBool("hasCachedAd", hasCachedAd)
                    .setString("adResult", adResult)
                    .setString("denyReason", finalDenyReason)
                    .track();

        } catch (Exception ignored) {
        }
    }

    /**
     * Checks run in order, so a stored failure reason wins over the trigger and loading flags;
     * before any load with no stored reason, the result is LoadNotTriggered.
     */
    public String determineDenyReasonForReady() {
        if (winAdapter != null && isAdapterLoaded(winAdapter)) {
            return "NoCachedAd";
        }
        if (lastLoadFailureReason != null) {
            return lastLoadFailureReason;
        }
        if (!loadTriggered) {
            return "LoadNotTriggered";
        }
        if (isLoading) {
            return "Loading";
        }
        return "NoCachedAd";
    }

    private void trackAdReadyChecked(boolean hasCachedAd) {
        trackAdReadyChecked(hasCachedAd, null);
    }

    /**
     * Off the main thread it only logs an error. The checks run in order: serving limit,
     * multi-unit handoff, load in progress, cached ad, SDK init, adapter build, and connectivity.
     */
    public void loadAd(Activity activity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadTriggered = true;
            this.activity = activity;
            // Captured before any state changes, so every adLoadCalled event reports whether an ad
            // was cached at the moment of the call.
            boolean preLoadHasCachedAd = hasCachedAd();

            if (isAdServingLimited) {
                Yodo1MasLog.w(TAG, "loadAd denied — " + AD_SERVING_LIMITED_MESSAGE);
                trackAdLoadCalledIfNeeded(
                        preLoadHasCachedAd,
                        false,
                        "AdServingLimited"
                );
                // AdServingLimited is not a recorded reason, so the failure reaches the listener
                // after the current backoff delay without raising retryAttempt.
                scheduleFailWithDenyReason(
                        "AdServingLimited",
                        loadErrorForDenyReason("AdServingLimited")
                );
                return;
            }

            // multi-unit mode hands the whole load to the coordinator
            if (resolveMultiUnitIfNeeded()) {
                autoLoad = false;
                // Invalidates pool-failure callbacks still pending from an earlier load.
                poolLoadGeneration++;
                multiUnitCoordinator.loadAd(activity);
                return;
            }

            if (isLoading) {
                Yodo1MasLog.w(TAG, String.format("loadAd denied — %s: a load is already in progress", "Loading"));
                trackAdLoadCalledIfNeeded(
                        preLoadHasCachedAd,
                        false,
                        "Loading"
                );
                return;
            }

            if (preLoadHasCachedAd) {
                Yodo1MasLog.d(TAG, String.format("loadAd skipped — %s: cached ad ready, notifying delegate", "SkipDueToCachedAd"));
                // The listener is told the ad is loaded only if the dedup check let the
                // adLoadCalled event through, so a repeat call with the same session and reason
                // notifies nothing.
                if (trackAdLoadCalledIfNeeded(preLoadHasCachedAd, false, "SkipDueToCachedAd")) {
                    notifyListenerLoaded();
                }
                return;
            }

            this.activity = activity;

            if (!Yodo1MasHelper.getInstance().isInit()) {
                Yodo1MasLog.d(TAG, String.format("loadAd deferred — %s: SDK not ready, will retry on init completion", "SdkNotReady"));
                trackAdLoadCalledIfNeeded(
                        preLoadHasCachedAd,
                        false,
                        "SdkNotReady"
                );
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_sdk_initialized");

                // Setting autoLoad afterwards arms the receiver, which calls loadAd again once the
                // init broadcast arrives.
                LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
                autoLoad = true;
                return;
            }

            autoLoad = false;

            // isLoading stays true through every deny path below until the delayed failure runs
            // reset, so a loadAd in between is denied as Loading.
            resetLoadCycleState();

            List<Yodo1MasAdapterBase> networkAdapters = getNetworkAdapters();
            if (networkAdapters == null || networkAdapters.isEmpty()) {
                handleLoadDenyFailure(preLoadHasCachedAd, "NoAdapter");
                return;
            }

            // A subclass hook; any non-null return is used as the deny reason.
            String denyReason = onPreLoadCheck();
            if (denyReason != null) {
                handleLoadDenyFailure(preLoadHasCachedAd, denyReason);
                return;
            }

            List<Yodo1MasAdapterBase.AdId> ids = new ArrayList<>();
            for (Yodo1MasAdapterBase networkAdapter : networkAdapters) {
                List<Yodo1MasAdapterBase.AdId> adIds = getAdIds(networkAdapter);
                ids.addAll(adIds);
            }

            // Sorting by AdId's natural order fixes the waterfall sequence built below.
            Collections.sort(ids);

            waterfallAdapters.clear();
            bidderAdapters.clear();
            // Ids whose network adapter is not registered, or that yield no format adapter, are
            // skipped; each kept adapter gets its callback before anything loads.
            for (Yodo1MasAdapterBase.AdId id : ids) {
                Yodo1MasAdapterBase adapterBase = Yodo1MasHelper.getInstance().getAdapter(id.networkName);
                if (adapterBase == null) continue;
                A formatAdapter = createFormatAdapter(adapterBase, id);
                if (formatAdapter == null) continue;
                setAdapterCallback(formatAdapter);
                if (isAdapterBidder(formatAdapter)) {
                    bidderAdapters.add(formatAdapter);
                } else {
                    waterfallAdapters.add(formatAdapter);
                }
            }

            if (waterfallAdapters.isEmpty() && bidderAdapters.isEmpty()) {
                handleLoadDenyFailure(preLoadHasCachedAd, "NoAdConfig");
                return;
            }

            Yodo1MasLog.d(TAG, "loadAd — all pre-checks passed, checking connectivity");
            // Per-request progress is reset before the asynchronous connectivity check, whose
            // callback issues the requests.
            isRequstTimeout = false;
            curWaterfallIndex = 0;
            bidderResponsedNum = 0;

            Yodo1MasNetworkConnectivityChecker.getInstance().check(activity, networkStatus -> {
                // Only unreachable aborts the load; a timed-out check proceeds, and the status is
                // copied into the request track data.
                if ("unreachable".equals(networkStatus)) {
                    Yodo1MasLog.w(TAG, "loadAd aborted — no network available");
                    handleLoadDenyFailure(preLoadHasCachedAd, "NoNetwork");
                    return;
                }
                if ("timeout".equals(networkStatus)) {
                    Yodo1MasLog.d(TAG, "connectivity check timed out, proceeding anyway");
                }

                // Each request gets a new session id that requestLoadOnAdapter stamps on adapters;
                // callbacks carrying another session are dropped.
                adSessionId = UUID.randomUUID().toString();
                trackAdLoadCalledIfNeeded(preLoadHasCachedAd, true, null);
                initAdRequestTrackData(getAdType(), adSessionId);
                if (adRequestTrackData != null) {
                    adRequestTrackData.networkConnectivity = networkStatus;
                }

                // An empty group counts as done from the start, so a bidder-only setup finishes
                // when its last bidder answers.
                isWaterfallAdRequestDone = waterfallAdapters.size() == 0;
                isBidderAdRequestDone = bidderAdapters.size() == 0;

                // A timeout of zero or less means no timer, and the cycle then ends only when both
                // groups report done.
                long timeoutMs = getTimeoutMs();
                if (timeoutMs > 0) {
                    startTimeoutTimer(timeoutMs);
                }
                // Only the first waterfall entry is requested here; handleAdapterLoadError moves
                // down the list, while every bidder is requested now.
                if (waterfallAdapters.size() > 0) {
                    A waterfallAdapter = waterfallAdapters.get(curWaterfallIndex);
                    if (waterfallAdapter != null) {
                        requestLoadOnAdapter(waterfallAdapter, activity);
                    }
                }
                for (A bidderAdapter : bidderAdapters) {
                    if (bidderAdapter != null) {
                        requestLoadOnAdapter(bidderAdapter, activity);
                    }
                }
            });
        } else {
            Yodo1MasLog.e(TAG, "loadAd must be called on the main UI thread.");
        }
    }

    /** Clears per-cycle state at the start of a new load request. */
    private void resetLoadCycleState() {
        lastLoadFailureReason = null;
        isLoading = true;
        adSessionId = null;
    }

    public abstract List<Yodo1MasAdapterBase> getNetworkAdapters();

    public String onPreLoadCheck() {
        return null;
    }

    /**
     * Uses the coordinator only while it is active; otherwise an ad is cached only if winAdapter
     * exists and reports itself loaded.
     */
    public boolean hasCachedAd() {
        if (multiUnitCoordinator != null && multiUnitCoordinator.isActive()) {
            return multiUnitCoordinator.hasCachedAd();
        }
        return winAdapter != null && isAdapterLoaded(winAdapter);
    }

    /**
     * The session id must be stamped before loading so callbacks from this load match
     * isAdapterInCurrentLoadSession.
     */
    public void requestLoadOnAdapter(A adapter, Activity activity) {
        setAdapterSessionId(adapter, adSessionId);
        loadAdapter(adapter, activity);
    }

    /**
     * The reason is stored for determineDenyReasonForReady; loadErrorForDenyReason as written here
     * always returns an error, so a failure is always scheduled.
     */
    private void handleLoadDenyFailure(boolean hasCachedAd, String denyReason) {
        logLoadDenied(denyReason);
        lastLoadFailureReason = denyReason;
        trackAdLoadCalledIfNeeded(hasCachedAd, false, denyReason);
        Yodo1MasError error = loadErrorForDenyReason(denyReason);
        if (error != null) {
            scheduleFailWithDenyReason(denyReason, error);
        }
    }

    private void logLoadDenied(String denyReason) {
        String sessionTag = adSessionId != null ? adSessionId : "(nil)";
        Yodo1MasLog.w(TAG, String.format("loadAd denied — %s (session=%s)", denyReason, sessionTag));
    }

    public void trackAdLoadCalled(boolean hasCachedAd, boolean isRequestTriggered, String denyReason) {
        try {
            Yodo1MasEventBuilder.create("adLoadCalled")
                    .setString("adType", getAdType().getName())
                    .setString("adSessionId", adSessionId)
                    .setBool("adMultiUnit", isMultiUnitMode())
                    .setBool("hasCachedAd", hasCachedAd)
                    .setBool("isRequestTriggered", isRequestTriggered)
                    .setString("denyReason", denyReason)
                    .track();
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "trackAdLoadCalled error: " + e.getMessage());
        }
    }

    /**
     * Returns whether the event was sent; the deny path for a cached ad uses this to decide
     * whether to notify the listener.
     */
    private boolean trackAdLoadCalledIfNeeded(boolean hasCachedAd, boolean isRequestTriggered, String denyReason) {
        if (!Yodo1MasAnalyticsDedup.shouldTrackAdLoadCalled(getAdType(), adSessionId, denyReason)) {
            return false;
        }
        trackAdLoadCalled(hasCachedAd, isRequestTriggered, denyReason);
        return true;
    }

    /**
     * Only these reasons count toward backoff and the serving limit; Loading, SdkNotReady,
     * AdServingLimited and other hook reasons do not.
     */
    private boolean shouldRecordFailureForDenyReason(String denyReason) {
        return "NoAdapter".equals(denyReason)
                || "NoAdConfig".equals(denyReason)
                || "NoNetwork".equals(denyReason)
                || "DailyCapped".equals(denyReason)
                || "FrequencyCapped".equals(denyReason);
    }

    /**
     * Reasons not listed fall through to the generic code, with the reason in the message; for
     * example, a reason Foo gives "Ad load denied: Foo".
     */
    public Yodo1MasError loadErrorForDenyReason(String denyReason) {
        if ("AdServingLimited".equals(denyReason)) {
            return new Yodo1MasError(-600206, AD_SERVING_LIMITED_MESSAGE);
        }
        if ("NoAdapter".equals(denyReason)) {
            return new Yodo1MasError(-600001, "ad adapters is null");
        }
        if ("NoAdConfig".equals(denyReason)) {
            return new Yodo1MasError(-600001, "Ad config error. Please clear the config cache or contact MAS support team to update it.");
        }
        if ("DailyCapped".equals(denyReason) || "FrequencyCapped".equals(denyReason)) {
            return new Yodo1MasError(-600205, "Ad requests are blocked by MAS capping/pacing feature");
        }
        if ("NoNetwork".equals(denyReason)) {
            return new Yodo1MasError(-100000, "No network available");
        }
        return new Yodo1MasError(-600202, "Ad load denied: " + denyReason);
    }

    /**
     * The failure is recorded before the delay is read, so with retryAttempt at 0 a recorded
     * reason waits 2 seconds and an unrecorded one waits 1 second.
     */
    public void scheduleFailWithDenyReason(String denyReason, Yodo1MasError error) {
        if (shouldRecordFailureForDenyReason(denyReason)) {
            recordLoadFailure();
        }
        if (isMultiUnitMode()) {
            schedulePoolLoadFailure(error);
            return;
        }
        handler.postDelayed(() -> handleAdFailedToLoadEventNoTrack(error), currentRetryDelayMs());
    }

    /** Exponential backoff delay before a load failure is reported. */
    private long currentRetryDelayMs() {
        // Example: with retryAttempt 3 the exponent is 3 and the delay is 8000 ms; with
        // retryAttempt 9 the exponent is capped at 5, giving 32000 ms.
        int exp = Math.min(MAX_RETRY_DELAY_EXPONENT, retryAttempt);
        return TimeUnit.SECONDS.toMillis((long) Math.pow(2, exp));
    }

    public void recordLoadFailure() {
        retryAttempt++;
        // The 20th recorded failure in a row sets the limit, and only recordLoadSuccess clears it.
        if (retryAttempt >= MAX_RETRY_COUNT) {
            isAdServingLimited = true;
        }
    }

    public void recordLoadSuccess() {
        retryAttempt = 0;
        isAdServingLimited = false;
    }

    /**
     * The generation and coordinator are captured now; the callback is dropped if a newer load,
     * destroy or coordinator swap happened, or if the coordinator is inactive or showing.
     */
    public void schedulePoolLoadFailure(Yodo1MasError error) {
        int generation = poolLoadGeneration;
        Yodo1MasMultiUnitCoordinator<A> coordinator = multiUnitCoordinator;
        handler.postDelayed(() -> {
            if (generation != poolLoadGeneration
                    || coordinator == null
                    || coordinator != multiUnitCoordinator) {
                return;
            }
            if (!coordinator.isActive() || coordinator.isShowing()) {
                return;
            }
            hasShow = false;
            autoShow = false;
            winAdapter = null;
            isLoading = false;
            notifyListenerLoadFailed(error);
        }, currentRetryDelayMs());
    }

    /** Resolves legacy vs multi-unit mode once, after the SDK is initialized. */
    private boolean resolveMultiUnitIfNeeded() {
        // Before init it returns without marking the check done, so a later call can still
        // resolve; destroy clears the flag so the check can run again.
        if (!multiUnitChecked && Yodo1MasHelper.getInstance().isInit()) {
            multiUnitChecked = true;
            Yodo1MasMultiUnitResolution resolution =
                    Yodo1MasHelper.getInstance().getMultiUnitResolution(getAdType());
            if (resolution != null && resolution.enabled) {
                multiUnitCoordinator = new Yodo1MasMultiUnitCoordinator<>(
                        new Yodo1MasFullScreenAdMultiUnitHost(this),
                        resolution);
            }
        }
        return isMultiUnitMode();
    }

    public void trackAdShowCalled(boolean hasCachedAd, boolean isShowTriggered, String denyReason) {
        try {
            Yodo1MasEventBuilder.create("adShowCalled")
                    .setString("adType", getAdType().getName())
                    .setString("adSessionId", adSessionId)
                    .setBool("adMultiUnit", isMultiUnitMode())
                    .setBool("hasCachedAd", hasCachedAd)
                    .setBool("isShowTriggered", isShowTriggered)
                    .setString("denyReason", denyReason)
                    .track();
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "trackAdShowCalled error: " + e.getMessage());
        }
    }

    @Deprecated
    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity, null);
    }

    @Deprecated
    public void loadAndShowAd(Activity activity, String placement) {
        // autoShow makes checkAdRequestProcess show the winner as soon as the cycle picks one.
        adPlacement = placement;
        autoShow = true;
        loadAd(activity);
    }

    /**
     * In order, the checks drop a load after a show, after a timeout, or from another session; a
     * waterfall success ends the waterfall, and bidder progress is counted under the instance
     * lock.
     */
    public void handleAdapterLoad(A adapter) {
        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleAdapterLoad(adapter);
            return;
        }

        if (hasShow) {
            return;
        }

        if (isRequstTimeout) {
            logIgnoredAdapterCallback(adapter, true, null, "load timed out first");
            return;
        }

        if (!isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, true, null, "adSession mismatch");
            return;
        }

        if (isAdapterBidder(adapter)) {
            synchronized (this) {
                bidderResponsedNum++;
                // Example: with three bidders, the third callback brings the count to 3 and marks
                // the bidder side done.
                if (bidderResponsedNum == bidderAdapters.size()) {
                    isBidderAdRequestDone = true;
                }
                updateBidderPrice(adapter.getEcpm());
            }
        } else {
            isWaterfallAdRequestDone = true;
        }

        checkAdRequestProcess(adapter.adRequestResult);
    }

    public void handleAdapterLoadError(A adapter, Yodo1MasError error) {
        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleAdapterLoadError(adapter, error);
            return;
        }

        if (isRequstTimeout) {
            logIgnoredAdapterCallback(adapter, false, error, "load timed out first");
            return;
        }

        if (!isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, false, error, "adSession mismatch");
            return;
        }

        if (isAdapterBidder(adapter)) {
            synchronized (this) {
                bidderResponsedNum++;
                if (bidderResponsedNum == bidderAdapters.size()) {
                    isBidderAdRequestDone = true;
                }
            }
        } else {
            // Example: with three waterfall entries, errors at index 0 and then 1 request the
            // entries at 1 and 2; an error at index 2 moves to 3, past the end, which marks the
            // waterfall done.
            curWaterfallIndex++;
            if (curWaterfallIndex <= waterfallAdapters.size() - 1) {
                nextNetworkAdapterLoad(curWaterfallIndex);
            } else {
                isWaterfallAdRequestDone = true;
            }
        }

        // This runs even when nextNetworkAdapterLoad marked the waterfall done on price, so the
        // cycle can finish here.
        checkAdRequestProcess(adapter.adRequestResult);
    }

    private boolean isAdapterInCurrentLoadSession(A adapter) {
        // A null adapter or an empty session on either side never matches.
        if (adapter == null || TextUtils.isEmpty(adSessionId) || TextUtils.isEmpty(adapter.adSessionId)) {
            return false;
        }
        return TextUtils.equals(adSessionId, adapter.adSessionId);
    }

    private void logIgnoredAdapterCallback(A adapter, boolean isLoadCallback, Yodo1MasError error, String reason) {
        String adapterName = adapter != null ? adapter.getClass().getSimpleName() : "(null)";
        String adUnitId = adapter != null && adapter.getAdUnitId() != null ? adapter.getAdUnitId() : "(nil)";
        String formatSession = adSessionId != null ? adSessionId : "(nil)";
        String adapterSession = (adapter != null && adapter.adSessionId != null) ? adapter.adSessionId : "(nil)";
        String errorCode = error != null ? String.valueOf(error.getCode()) : "nil";
        Yodo1MasLog.d(TAG, String.format(
                "%s: ignoring adapter callback — %s (adapter=%s unit=%s formatSession=%s adapterSession=%s success=%s err=%s)",
                TAG,
                reason,
                adapterName,
                adUnitId,
                formatSession,
                adapterSession,
                isLoadCallback,
                errorCode));
    }

    /**
     * It returns without a request when the waterfall is empty, the entry is null, or the load
     * timed out.
     */
    public void nextNetworkAdapterLoad(int curWaterfallIndex) {
        if (waterfallAdapters.size() == 0) {
            return;
        }
        final A adapter = waterfallAdapters.get(curWaterfallIndex);
        if (adapter == null) {
            return;
        }
        // Example: with the best bidder at 5.0, an entry at 4.0 or 5.0 ends the waterfall without
        // a request; with no positive bidder price, every entry is tried.
        if (bidderPrice > 0 && adapter.getEcpm() <= bidderPrice) {
            isWaterfallAdRequestDone = true;
            return;
        }

        if (isRequstTimeout) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLoadOnAdapter(adapter, activity);
        } else {
            // Off the main thread, the request hops over through the activity, and nothing is
            // requested if no activity is set.
            if (this.activity != null) {
                this.activity.runOnUiThread(() -> requestLoadOnAdapter(adapter, activity));
            }
        }
    }

    /**
     * Every callback updates the track data, but a winner is chosen only once both the waterfall
     * and bidder sides are done.
     */
    private void checkAdRequestProcess(Yodo1MasAdRequestResultInfo adRequestResult) {
        updateAdRequestTrackData(adRequestResult);
        if (isWaterfallAdRequestDone && isBidderAdRequestDone) {
            stopTimeoutTimer();
            winAdapter = getWinAdapterLogic(bidderAdapters, waterfallAdapters);
            if (winAdapter == null) {
                if (autoDelayIfLoadFail) {
                    delayHandleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load failed"));
                } else {
                    handleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load failed"));
                }
            } else {
                handleAdLoadedEvent();
                if (autoShow) {
                    if (activity != null) {
                        showAd(activity);
                    }
                    autoShow = false;
                }
            }
        }
    }

    /**
     * Loaded adapters are ranked by eCPM, highest first. Example: for loaded eCPMs of 3.0, 5.0 and
     * 4.0, the 5.0 adapter wins; 4.0 and 3.0 get a loss notice at 5.0 with code 102; the winner
     * gets a win notice at 4.0. A single loaded adapter wins with no notices.
     */
    private A getWinAdapterLogic(List<A> bidderAdapters, List<A> waterfallAdapters) {
        List<A> loadedAdapters = new ArrayList<>();
        for (A ad : bidderAdapters) {
            if (ad != null && isAdapterLoaded(ad)) {
                loadedAdapters.add(ad);
            }
        }
        for (A ad : waterfallAdapters) {
            if (ad != null && isAdapterLoaded(ad)) {
                loadedAdapters.add(ad);
            }
        }
        A winAdapter = null;
        if (loadedAdapters.size() > 1) {
            Collections.sort(loadedAdapters, (lhs, rhs) -> Double.compare(rhs.getEcpm(), lhs.getEcpm()));

            A winner = loadedAdapters.get(0);
            A second = loadedAdapters.size() > 1 ? loadedAdapters.get(1) : null;

            for (int i = 1; i < loadedAdapters.size(); ++i) {
                loadedAdapters.get(i).notifyLoss(winner.getEcpm(), winner.advertCode, 102);
            }

            if (second != null) {
                winner.notifyWin(second.getEcpm(), second.advertCode);
            }

            winAdapter = winner;
        } else if (loadedAdapters.size() == 1) {
            winAdapter = loadedAdapters.get(0);
        }

        return winAdapter;
    }

    public abstract boolean isAdapterBidder(A adapter);

    public abstract boolean isAdapterLoaded(A adapter);

    public abstract List<Yodo1MasAdapterBase.AdId> getAdIds(Yodo1MasAdapterBase adapterBase);

    public abstract A createFormatAdapter(Yodo1MasAdapterBase adapterBase, Yodo1MasAdapterBase.AdId adId);

    public abstract void setAdapterCallback(A adapter);

    public abstract void setAdapterSessionId(A adapter, String adSessionId);

    public abstract void loadAdapter(A adapter, Activity activity);

    public abstract long getTimeoutMs();

    public abstract void notifyListenerLoaded();

    public abstract void notifyListenerLoadFailed(Yodo1MasError error);

    public void handleAdapterAdInfoRefreshed(A adapter) {
        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleAdapterAdInfoRefreshed(adapter);
        }
    }

    /**
     * A success resets backoff and lifts the serving limit; the listener is called on the UI
     * thread, directly or through the activity.
     */
    private void handleAdLoadedEvent() {
        recordLoadSuccess();
        isLoading = false;
        trackAdRequestV2(winAdapter, null);
        stopTimeoutTimer();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenerLoaded();
        } else {
            if (activity != null) {
                activity.runOnUiThread(this::notifyListenerLoaded);
            }
        }
    }

    /**
     * The failure is recorded first, so the delay uses the new count; for example, a first failure
     * waits 2 seconds before the listener hears of it.
     */
    private void delayHandleAdFailedToLoadEvent(A adapter, Yodo1MasError error) {
        trackAdRequestV2(adapter, error);
        recordLoadFailure();
        handler.postDelayed(() -> handleAdFailedToLoadEventNoTrack(error), currentRetryDelayMs());
    }

    private void handleAdFailedToLoadEvent(A adapter, Yodo1MasError error) {
        trackAdRequestV2(adapter, error);
        handleAdFailedToLoadEventNoTrack(error);
    }

    /**
     * reset clears the load and show state, and the listener call is posted to the main handler
     * rather than made inline.
     */
    private void handleAdFailedToLoadEventNoTrack(Yodo1MasError error) {
        stopTimeoutTimer();
        reset();
        handler.post(() -> notifyListenerLoadFailed(error));
    }

    /**
     * Runs on the timer thread; the generation is checked here and again inside the posted
     * runnable, because a stop may happen between posting and running.
     */
    private void handleTimeout(int expectedGeneration) {
        if (expectedGeneration != timeoutGeneration) {
            return;
        }
        if (!isLoading) {
            stopTimeoutTimer();
            return;
        }
        Runnable onTimeout = () -> {
            if (expectedGeneration != timeoutGeneration || !isLoading) {
                return;
            }
            // The flag is set before picking a winner, so later callbacks are ignored; any adapter
            // already loaded can still win the timed-out cycle.
            isRequstTimeout = true;
            stopTimeoutTimer();
            winAdapter = getWinAdapterLogic(bidderAdapters, waterfallAdapters);
            if (winAdapter != null) {
                handleAdLoadedEvent();
            } else {
                handleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load timeout"));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onTimeout.run();
        } else {
            handler.post(onTimeout);
        }
    }

    private void startTimeoutTimer(long timeoutMs) {
        stopTimeoutTimer();
        // The captured generation lets handleTimeout ignore timers that were stopped or replaced.
        final int generation = timeoutGeneration;
        timeoutCheckTimerTask = new TimerTask() {
            @Override
            public void run() {
                handleTimeout(generation);
            }
        };

        // Each start creates a new timer thread; stopTimeoutTimer cancels it.
        timer = new Timer("mas-fullscreen-load-timeout");
        timer.schedule(timeoutCheckTimerTask, timeoutMs);
    }

    private void stopTimeoutTimer() {
        // The generation is bumped first, so a task that is already running sees a mismatch even
        // though cancel cannot stop it.
        timeoutGeneration++;
        if (timeoutCheckTimerTask != null) {
            timeoutCheckTimerTask.cancel();
            timeoutCheckTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public abstract void showAdapter(A adapter, Activity activity);

    public abstract void notifyListenerShowFailed(Yodo1MasError error);

    /**
     * Ends the watchdog session before reset so no reclaim fires for a show that has already
     * failed.
     */
    public void handleAdapterShowError(Yodo1MasError error) {
        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleAdapterShowError(error);
            return;
        }

        cancelShowWatchdogInternal();
        reset();
        notifyListenerShowFailed(error);
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
    }

    public void onShowSuccess() {
    }

    public String onPreShowCheck() {
        return null;
    }

    public void showAd(Activity activity) {
        showAd(activity, null, null);
    }

    public void showAd(Activity activity, String placement) {
        showAd(activity, placement, null);
    }

    /**
     * Calls from other threads are reposted to the main handler. A denial from onPreShowCheck
     * reaches the listener; with no adapters, or with no loaded winner, only an adShowCalled event
     * is tracked.
     */
    public void showAd(final Activity activity, final String placement, final String customData) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> showAd(activity, placement, customData));
            return;
        }

        this.activity = activity;

        if (isMultiUnitMode()) {
            multiUnitCoordinator.showAd(activity, placement, customData);
            return;
        }

        boolean showPreHasCachedAd = hasCachedAd();
        String denyShowReason = onPreShowCheck();
        if (denyShowReason != null) {
            trackAdShowCalled(showPreHasCachedAd, false, denyShowReason);
            notifyListenerShowFailed(new Yodo1MasError(-600201, TAG + ":{Ad show denied: " + denyShowReason + "}"));
            return;
        }

        if (waterfallAdapters.isEmpty() && bidderAdapters.isEmpty()) {
            trackAdShowCalled(false, false, "NoCachedAd");
            return;
        }

        adPlacement = placement;
        this.activity = activity;

        if (winAdapter != null && isAdapterLoaded(winAdapter)) {
            winAdapter.placement = adPlacement;
            winAdapter.customData = customData;
            trackAdShowCalled(true, true, null);
            // Some advert codes, as decided by the ad utility, get the revenue callback before the
            // ad is shown.
            if (shouldCallbackPayRevenueBeforeShow(winAdapter)) {
                winAdapter.callbackPayRevenue();
            }
            // The watchdog starts before showAdapter, so a show whose adapter never reports back
            // is still reclaimed.
            startShowWatchdogInternal();
            showAdapter(winAdapter, activity);
            hasShow = true;
            onShowSuccess();
        } else {
            trackAdShowCalled(false, false, "NoCachedAd");
        }
    }

    public boolean shouldCallbackPayRevenueBeforeShow(A adapter) {
        return Yodo1MasAdUtil.shouldCallbackPayRevenueBeforeShow(adapter.advertCode);
    }

    /**
     * Starts the show watchdog right before the ad is shown; the clock is paused at once if the
     * app is in the background. Clears stale late-close state for the new show.
     */
    public void startShowWatchdogInternal() {
        // Clearing the late-close state means a close from an earlier reclaimed show cannot be
        // forwarded once a new show has begun.
        clearLateCloseDelivery();
        Yodo1MasShowSessionWatchdog watchdog = showWatchdog();
        watchdog.beginSession();
        if (Yodo1MasHelper.getInstance().isAppInBackground()) {
            watchdog.pauseClock();
        }
    }

    /** Ends the current show watchdog session, if there is one. */
    public void cancelShowWatchdogInternal() {
        if (showWatchdog != null) {
            showWatchdog.endSession();
        }
    }

    /**
     * The coordinator is detached and the generation raised before it is destroyed, so pending
     * pool failures are dropped; after reset and the timer stop, each adapter is destroyed.
     */
    public void destroy() {
        cancelShowWatchdogInternal();
        clearLateCloseDelivery();
        unregisterWatchdogAppStateListener();
        Yodo1MasMultiUnitCoordinator<A> coordinator = multiUnitCoordinator;
        multiUnitCoordinator = null;
        multiUnitChecked = false;
        poolLoadGeneration++;
        if (coordinator != null) {
            coordinator.destroy();
        }
        reset();
        stopTimeoutTimer();
        for (A adapterBase : waterfallAdapters) {
            adapterBase.destroy();
        }

        for (A adapterBase : bidderAdapters) {
            adapterBase.destroy();
        }
    }

    public final boolean isMultiUnitMode() {
        return multiUnitCoordinator != null && multiUnitCoordinator.isActive();
    }

    public void reset() {
        // The receiver is registered only while autoLoad is set, so it is unregistered only in
        // that case.
        if (autoLoad && activity != null) {
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
        }

        // Clears load and show progress only; retryAttempt, the serving limit,
        // lastLoadFailureReason, the adapter lists and multi-unit state are left as they are.
        loadTriggered = false;
        isLoading = false;
        autoLoad = false;
        hasShow = false;
        autoShow = false;
        curWaterfallIndex = 0;
        bidderResponsedNum = 0;
        isWaterfallAdRequestDone = false;
        isBidderAdRequestDone = false;
        winAdapter = null;
        bidderPrice = 0;
        adSessionId = null;
    }

    /**
     * Created on first use, which also registers the app-state listener that pauses the watchdog
     * clock in the background.
     */
    private Yodo1MasShowSessionWatchdog showWatchdog() {
        if (showWatchdog == null) {
            showWatchdog = new Yodo1MasShowSessionWatchdog(SHOW_WATCHDOG_MS, this::handleShowWatchdogExpired);
            registerWatchdogAppStateListener();
        }
        return showWatchdog;
    }

    /**
     * Registered at most once; pausing on background and resuming on foreground keeps only
     * foreground time counted toward the limit.
     */
    private void registerWatchdogAppStateListener() {
        if (watchdogAppStateListener != null) {
            return;
        }
        watchdogAppStateListener = new Yodo1MasHelper.AppStateListener() {
            @Override
            public void onAppBackground() {
                Yodo1MasShowSessionWatchdog wd = showWatchdog;
                if (wd != null) {
                    wd.pauseClock();
                }
            }

            @Override
            public void onAppForeground() {
                Yodo1MasShowSessionWatchdog wd = showWatchdog;
                if (wd != null) {
                    wd.resumeClock();
                }
            }
        };
        Yodo1MasHelper.getInstance().addAppStateListener(watchdogAppStateListener);
    }

    private void unregisterWatchdogAppStateListener() {
        Yodo1MasHelper.AppStateListener listener = watchdogAppStateListener;
        watchdogAppStateListener = null;
        if (listener != null) {
            Yodo1MasHelper.getInstance().removeAppStateListener(listener);
        }
    }

    /** Foreground elapsed time, so user background time does not count. */
    private void handleShowWatchdogExpired(long elapsedMs) {
        // Snapshots are taken before reset clears winAdapter and the session; the adapter's own
        // session is preferred over the format's.
        A adapterSnapshot = winAdapter;
        String sessionSnapshot = (adapterSnapshot != null && !TextUtils.isEmpty(adapterSnapshot.adSessionId))
                ? adapterSnapshot.adSessionId
                : adSessionId;

        // A late close is armed only if the adapter says it emitted a reclaim close.
        boolean reclaimed = adapterSnapshot != null && adapterSnapshot.emitSdkReclaimCloseIfNeeded();

        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleShowWatchdogFired(reclaimed);
        } else {
            Yodo1MasLog.d(TAG, "show reclaimed — close missing after " + SHOW_WATCHDOG_MS + "ms of foreground time (elapsed=" + elapsedMs + "ms)");
            reset();
            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        }

        if (reclaimed && adapterSnapshot != null) {
            armLateCloseDelivery(adapterSnapshot, sessionSnapshot);
        }
    }

    private void armLateCloseDelivery(A adapter, String adSessionIdSnapshot) {
        reclaimedAwaitingLateClose = true;
        reclaimedAdapter = adapter;
        reclaimedAdSessionId = adSessionIdSnapshot;
    }

    private void clearLateCloseDelivery() {
        reclaimedAwaitingLateClose = false;
        reclaimedAdapter = null;
        reclaimedAdSessionId = null;
    }

    /**
     * The adapter must be the very object that was reclaimed; if a session was stored, it must
     * still equal the adapter's session. Either outcome clears the state, so at most one late
     * close is forwarded.
     */
    private boolean consumeLateClose(A adapter) {
        if (!reclaimedAwaitingLateClose || reclaimedAdapter != adapter) {
            return false;
        }
        if (!TextUtils.isEmpty(reclaimedAdSessionId)
                && !reclaimedAdSessionId.equals(adapter.adSessionId)) {
            clearLateCloseDelivery();
            return false;
        }
        clearLateCloseDelivery();
        return true;
    }

    public void handleAdapterClicked(A adapter) {
        if (adapter == null) {
            return;
        }

        // Once a winner exists, only it may report clicks; before that, the click must come from
        // the current load session.
        if (winAdapter != null && adapter != winAdapter) {
            logIgnoredAdapterCallback(adapter, true, null, "click from non-showing adapter");
            return;
        }

        if (winAdapter == null && !isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, true, null, "click adSession mismatch");
            return;
        }

        // The listener is called on the UI thread through the activity when one is set, and inline
        // otherwise.
        Runnable notify = this::notifyListenerClicked;
        if (activity != null) {
            activity.runOnUiThread(notify);
        } else {
            notify.run();
        }
    }

    public abstract void notifyListenerClicked();

    public void onAdOpened(A adapter) {
    }

    /**
     * Runs in both modes and marks the full-screen state as open before the subclass hook.
     */
    public void handleAdapterOpened(A adapter) {
        notifyListenerOpened();
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
        onAdOpened(adapter);
    }

    public abstract void notifyListenerOpened();

    public void onAdClosed(A adapter) {
    }

    public void onAdRewardEarned(A adapter) {
    }

    public void onAdPayRevenue(A adapter) {
    }

    public void handleAdapterClosed(A adapter) {
        // An existing watchdog with no open session means this show already ended, for example by
        // reclaim, so only a matching late close is forwarded and nothing else runs.
        if (showWatchdog != null && !showWatchdog.isSessionOpen()) {
            if (consumeLateClose(adapter)) {
                Yodo1MasLog.d(TAG, "late close forwarded after SDK reclaim (unit=" + (adapter != null ? adapter.getAdUnitId() : "-") + ")");
                notifyListenerClosed();
                Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
                onAdClosed(adapter);
            } else {
                Yodo1MasLog.d(TAG, "late close ignored — no matching reclaim debt");
            }
            return;
        }
        if (isMultiUnitMode()) {
            multiUnitCoordinator.handleAdapterClosed(adapter);
            return;
        }
        cancelShowWatchdogInternal();
        reset();
        notifyListenerClosed();
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        onAdClosed(adapter);
    }

    public void handleAdapterRewardEarned(A adapter) {
        onAdRewardEarned(adapter);
    }

    public void handleAdapterPayRevenue(A adapter) {
        onAdPayRevenue(adapter);
    }

    public abstract void notifyListenerClosed();

    private void updateBidderPrice(double price) {
        // Only positive prices count, and the stored value only rises, so it holds the best bidder
        // eCPM of the cycle.
        if (price <= 0) return;

        if (price > bidderPrice) {
            bidderPrice = price;
        }
    }
}
