package com.drateno.mas.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinates ad-quality verdicts with the load-success ordering gate.
 * All state is confined to the main thread; callbacks from {@link Yodo1MasAdQualityHelper} are marshalled via {@link #dispatchToMain(Runnable)}.
 */
final class Yodo1MasAdQualityCoordinator {

    private static final String TAG = "Yodo1MasAdQualityCoordinator";
    /**
     * The watchdog releases a held load-success after one second even if no verdict ever arrives,
     * so a missing helper callback can delay onAdLoaded by at most this long.
     */
    private static final long WAIT_TIMEOUT_MS = 1000L;
    /** Maximum automatic reload retries after an SDK blocked verdict. */
    static final int MAX_RETRIES = 2;
    /**
     * Keeps armed times for the current epoch and the 64 before it; with epoch 100, entries below
     * 36 are dropped on the next trim.
     */
    private static final int MAX_RETAINED_ARMED_EPOCHS = 64;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Adapter-specific actions driven by the coordinator after analysis / block verdicts. */
    public interface AdQualityGateActions {
        void onGateAnalyzed();

        void onGateTimedOut(long waitMs);

        /** A replacement load must be started. */
        void onReload(Activity activity);

        /** Terminal block; no further reload is attempted. */
        void onBlockedTerminal(String reason);
    }

    /**
     * Early SDK verdict that arrived before {@link Yodo1MasAdQualityCoordinator#awaitQualityResult} installed the gate.
     * Consumed on the next gate close so late-loading posts still apply timely reload / block flow.
     */
    public enum PendingQualityVerdict {
        NONE,
        ANALYZED,
        BLOCKED
    }

    private boolean mWaiting = false;
    private int mRetryCount = 0;
    private boolean mReloadInProgress = false;
    private Runnable mTimeoutRunnable;
    private Runnable mPendingProceedAction;
    private AdQualityGateActions mGateActions;
    private WeakReference<Activity> mLastActivity;

    /** Bumped on prepare / destroy so stale helper callbacks cannot act on a newer load. */
    private volatile int mQualityEpoch = 0;

    /** {@link SystemClock#elapsedRealtime()} when the gate last opened; {@code -1} when closed. */
    private volatile long mGateOpenMs = -1L;
    /** Epoch that just timed out — late verdicts for this load must not open coordinator state. */
    private volatile int mTimedOutSuppressEpoch = -1;
    /**
     * Gate armed time ({@link SystemClock#elapsedRealtime()}) per epoch so callbacks can still read
     * their gate wait time after the gate closed (timeout / early-verdict paths).
     */
    private final ConcurrentHashMap<Integer, Long> mGateArmedAtByEpoch = new ConcurrentHashMap<>();

    /** Valid verdict that arrived before the gate was armed for the current load epoch. */
    private PendingQualityVerdict mPendingQualityVerdict = PendingQualityVerdict.NONE;
    /** Replacement-load flag paired with an early {@link PendingQualityVerdict#BLOCKED}. */
    private boolean mEarlyBlockedShouldLoadNewAd = false;

    /**
     * Invoked by {@link Yodo1MasFullScreenAdAdapterBase#onNetworkAdLoaded} after callbacks are wired.
     * Applies any early verdict, or closes the load-success gate and waits up to {@link #WAIT_TIMEOUT_MS}.
     */
    public void awaitQualityResult(Runnable proceedAction) {
        // Captured once so the watchdog below records the epoch it was armed for, even if a later
        // prepare bumps the field before it fires.
        final int epoch = mQualityEpoch;

        // An early verdict is consumed exactly once: it resets to NONE before acting, and no
        // watchdog is armed on this path.
        if (mPendingQualityVerdict == PendingQualityVerdict.ANALYZED) {
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            if (mGateActions != null) {
                mGateActions.onGateAnalyzed();
            }
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior analyzed verdict — proceeding (no watchdog)");
            proceedAction.run();
            return;
        }

        if (mPendingQualityVerdict == PendingQualityVerdict.BLOCKED) {
            // Read before the reset below, since the flag is cleared together with the pending
            // verdict.
            boolean shouldLoadNewAd = mEarlyBlockedShouldLoadNewAd;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior blocked verdict — applying block flow (no watchdog)");
            if (mGateActions != null) {
                applyBlockedDecision(shouldLoadNewAd, mGateActions);
            }
            return;
        }

        final long armedAtMs = SystemClock.elapsedRealtime();
        // Stored per epoch so getGateWaitMs can still report the wait after the gate has closed
        // and mGateOpenMs is back to -1.
        mGateArmedAtByEpoch.put(epoch, armedAtMs);
        trimArmedEpochMap();
        mGateOpenMs = armedAtMs;
        mWaiting = true;
        mPendingProceedAction = proceedAction;

        // Runs on the main looper; the mWaiting check makes it a no-op if a verdict already closed
        // the gate but removal raced with dispatch.
        mTimeoutRunnable = () -> {
            if (!mWaiting) return;
            long gateWaitMs = mGateOpenMs >= 0L
                    ? SystemClock.elapsedRealtime() - mGateOpenMs
                    : WAIT_TIMEOUT_MS;
            // Set before the proceed action runs so any verdict for this epoch arriving later is
            // dropped rather than stored as a pending verdict.
            mTimedOutSuppressEpoch = epoch;
            if (mGateActions != null) {
                mGateActions.onGateTimedOut(gateWaitMs);
            }
            mWaiting = false;
            Runnable action = mPendingProceedAction;
            mPendingProceedAction = null;
            mGateOpenMs = -1L;
            Yodo1MasLog.w(TAG, "AdQuality verdict timed out after " + WAIT_TIMEOUT_MS + " ms — falling back to normal load-success flow");
            if (action != null) {
                action.run();
            }
        };
        MAIN.postDelayed(mTimeoutRunnable, WAIT_TIMEOUT_MS);
    }

    /**
     * Builds {@link Yodo1MasAdQualityHelper.AdQualityCallback} bound to this coordinator.
     * All callback invocations are marshalled to the main thread internally.
     */
    public Yodo1MasAdQualityHelper.AdQualityCallback buildCallback(final AdQualityGateActions gateActions) {
        mGateActions = gateActions;
        // Every callback from this object is tied to the epoch current at build time; a prepare or
        // destroy afterwards makes all of them stale.
        final int epochAtBuild = mQualityEpoch;
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public void onAdAnalyzed() {
                // Checked off the main thread as a cheap early exit; the main-thread handler
                // repeats the check because the epoch may change before the post runs.
                if (shouldIgnoreLateVerdict(epochAtBuild)) return;
                dispatchToMain(() -> onAdAnalyzedMain(epochAtBuild));
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                if (shouldIgnoreLateVerdict(epochAtBuild)) return;
                dispatchToMain(() -> onAdBlockedMain(epochAtBuild, shouldLoadNewAd, gateActions));
            }

            @Override
            public long getGateWaitMs() {
                return gateWaitDurationForEpoch(epochAtBuild, false);
            }

            @Override
            public long getGateWaitMs(boolean consume) {
                return gateWaitDurationForEpoch(epochAtBuild, consume);
            }
        };
    }

    private void onAdAnalyzedMain(final int epoch) {
        // Without a waiting gate, only the first verdict per epoch is held; a later analyzed or
        // blocked verdict does not overwrite it.
        if (epoch != mQualityEpoch || mTimedOutSuppressEpoch == epoch) return;
        if (mWaiting) {
            handleAnalyzed();
        } else if (mPendingQualityVerdict == PendingQualityVerdict.NONE) {
            mPendingQualityVerdict = PendingQualityVerdict.ANALYZED;
            Yodo1MasLog.d(TAG, "AdQuality: analyzed before load-success gate — holding verdict until onAdLoaded");
        }
    }

    private void onAdBlockedMain(final int epoch, final boolean shouldLoadNewAd,
                                   final AdQualityGateActions gateActions) {
        if (epoch != mQualityEpoch || mTimedOutSuppressEpoch == epoch) return;
        if (mWaiting) {
            handleBlocked(shouldLoadNewAd, gateActions);
        } else if (mPendingQualityVerdict == PendingQualityVerdict.NONE) {
            mPendingQualityVerdict = PendingQualityVerdict.BLOCKED;
            mEarlyBlockedShouldLoadNewAd = shouldLoadNewAd;
            Yodo1MasLog.d(TAG, "AdQuality: blocked before load-success gate — holding verdict until onAdLoaded");
        }
    }

    /**
     * Resets retry counter per load round. Increments epoch so in-flight callbacks from the prior load are ignored.
     */
    public void prepareForNewLoad(final Activity activity) {
        // Main-thread only: caller must have marshalled via dispatchToMain.
        cancelTimeout();
        // A reload triggered by a block keeps its retry count, so MAX_RETRIES bounds the chain of
        // automatic reloads; any other load starts again from zero.
        if (!mReloadInProgress) {
            mRetryCount = 0;
        }
        mReloadInProgress = false;
        mWaiting = false;
        mPendingProceedAction = null;
        mGateOpenMs = -1L;
        // Invalidates callbacks built for the previous load, which compare against this value.
        mQualityEpoch++;
        mTimedOutSuppressEpoch = -1;
        mPendingQualityVerdict = PendingQualityVerdict.NONE;
        mEarlyBlockedShouldLoadNewAd = false;
        trimArmedEpochMap();
        mLastActivity = new WeakReference<>(activity);
    }

    /**
     * Cancels pending callbacks and releases activity references.
     */
    public void destroy() {
        // Posted rather than run inline off the main thread, so a verdict already queued before
        // this may still run against the old epoch first.
        dispatchToMain(() -> {
            cancelTimeout();
            mWaiting = false;
            mPendingProceedAction = null;
            mGateOpenMs = -1L;
            mLastActivity = null;
            mGateActions = null;
            mQualityEpoch++;
            mTimedOutSuppressEpoch = -1;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            mGateArmedAtByEpoch.clear();
        });
    }

    /**
     * Marshals {@code runnable} to the main thread if needed.
     */
    public static void dispatchToMain(final Runnable runnable) {
        // Runs inline on the main thread, so callers there see state changes take effect before
        // the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private void handleAnalyzed() {
        if (!mWaiting) return;
        cancelTimeout();
        mWaiting = false;
        mGateOpenMs = -1L;
        Runnable action = mPendingProceedAction;
        mPendingProceedAction = null;
        if (mGateActions != null) {
            mGateActions.onGateAnalyzed();
        }
        Yodo1MasLog.d(TAG, "AdQuality: ad analyzed — proceeding with load-success");
        if (action != null) {
            action.run();
        }
    }

    private void handleBlocked(final boolean shouldLoadNewAd, final AdQualityGateActions actions) {
        if (!mWaiting) return;
        cancelTimeout();
        mWaiting = false;
        mGateOpenMs = -1L;
        // The proceed action is dropped, so onAdLoaded is never delivered for a blocked ad.
        mPendingProceedAction = null;
        applyBlockedDecision(shouldLoadNewAd, actions);
    }

    private void applyBlockedDecision(final boolean shouldLoadNewAd,
                                        final AdQualityGateActions actions) {
        // Main-thread only: caller has already marshalled.
        Yodo1MasLog.d(TAG, "AdQuality: ad blocked, shouldLoadNewAd=" + shouldLoadNewAd
                + ", retryCount=" + mRetryCount + "/" + MAX_RETRIES);

        if (!shouldLoadNewAd) {
            actions.onBlockedTerminal("Ad quality blocked (replacement load not requested)");
            return;
        }

        // With MAX_RETRIES 2, the first two blocks each trigger a reload and the third is
        // terminal.
        if (mRetryCount >= MAX_RETRIES) {
            Yodo1MasLog.w(TAG, "AdQuality: max retries (" + MAX_RETRIES + ") reached — giving up reload");
            actions.onBlockedTerminal("Ad quality blocked (max automatic reloads exceeded)");
            return;
        }

        final Activity activity = mLastActivity != null ? mLastActivity.get() : null;
        // A finishing activity is treated as unavailable so no replacement load starts against it.
        if (activity == null || activity.isFinishing()) {
            Yodo1MasLog.w(TAG, "AdQuality: reload skipped — activity unavailable");
            actions.onBlockedTerminal("Ad quality blocked (activity unavailable for reload)");
            return;
        }

        // Set before onReload so the prepareForNewLoad the reload triggers keeps mRetryCount
        // instead of resetting it.
        mReloadInProgress = true;
        mRetryCount++;
        actions.onReload(activity);
    }

    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            MAIN.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    /**
     * Milliseconds the ordering gate has been held for this epoch, or {@code -1} if unknown.
     * {@code consume} drops the stored armed time for the epoch.
     */
    private long gateWaitDurationForEpoch(final int epoch, final boolean consume) {
        Long armedAt = mGateArmedAtByEpoch.get(epoch);
        if (armedAt != null) {
            long waitMs = SystemClock.elapsedRealtime() - armedAt;
            if (consume) {
                // The two-argument remove only deletes the entry if it still holds this armed
                // time, so a value put again for the same epoch survives.
                mGateArmedAtByEpoch.remove(epoch, armedAt);
            }
            return waitMs;
        }
        // Falls back to the open-gate time only for the current epoch; older epochs without a
        // stored entry report -1.
        if (epoch == mQualityEpoch && mGateOpenMs >= 0L) {
            return SystemClock.elapsedRealtime() - mGateOpenMs;
        }
        return -1L;
    }

    /** Drops stale epoch entries so the map does not grow without bound across many loads. */
    private void trimArmedEpochMap() {
        int minEpochToKeep = mQualityEpoch - MAX_RETAINED_ARMED_EPOCHS;
        // Iterating the key set of a ConcurrentHashMap while removing does not throw
        // ConcurrentModificationException.
        for (Integer epoch : mGateArmedAtByEpoch.keySet()) {
            if (epoch < minEpochToKeep) {
                mGateArmedAtByEpoch.remove(epoch);
            }
        }
    }

    /** True when callbacks from an older load (or cleared coordinator) should be ignored. */
    private boolean shouldIgnoreLateVerdict(final int epoch) {
        if (epoch != mQualityEpoch) return true;
        return mTimedOutSuppressEpoch == epoch;
    }
}
