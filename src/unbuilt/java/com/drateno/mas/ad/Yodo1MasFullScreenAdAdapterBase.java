package com.drateno.mas.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;

public abstract class Yodo1MasFullScreenAdAdapterBase extends Yodo1MasAdAdapterBase {

    /**
     * True from network {@code onLoad} until the ordering gate opens, closes, times out, or the load restarts.
     */
    private volatile boolean adQualityGatePending;

    /** Multi-unit request / round state. */
    public String multiUnitRequestId;
    public String multiUnitRoundId;
    public int multiUnitPriority;
    public boolean multiUnitPoolRequest;

    private final Yodo1MasAdQualityCoordinator mAdQualityCoordinator = new Yodo1MasAdQualityCoordinator();

    /**
     * Whether this ad type participates in SDK ad-quality pre-show gating. Override in subclasses.
     */
    public boolean isAdQualityEnabled() {
        return false;
    }

    /**
     * Whether {@code show} is blocked by ad quality. Override in subclasses.
     */
    public boolean isShowBlockedByAdQuality() {
        return false;
    }

    /**
     * Reloads the ad after a quality block.
     */
    public abstract void triggerQualityGatedReload(final Activity activity);

    /**
     * Builds {@link Yodo1MasAdQualityHelper.AdQualityCallback} for the linked-analysis pre-show path.
     */
    public final Yodo1MasAdQualityHelper.AdQualityCallback buildAdQualityCallback() {
        // Every gate outcome clears adQualityGatePending first, so isAdQualityGatePending turns
        // false as soon as any verdict or timeout is applied.
        Yodo1MasAdQualityCoordinator.AdQualityGateActions gateActions = new Yodo1MasAdQualityCoordinator.AdQualityGateActions() {
            @Override
            public void onGateAnalyzed() {
                adQualityGatePending = false;
                adQualityResult = "analyzed";
            }

            @Override
            public void onGateTimedOut(long waitMs) {
                adQualityGatePending = false;
                adQualityResult = "timeout";
                notifyAdQualityGateTimedOut(waitMs);
            }

            @Override
            public void onReload(Activity reloadActivity) {
                adQualityGatePending = false;
                adQualityResult = "blocked";
                // Multi-unit pool requests never reload this adapter on a block; they report a
                // terminal error and leave replacement to the pool.
                if (multiUnitPoolRequest) {
                    notifyAdQualityBlockedTerminal("blocked");
                    return;
                }
                triggerQualityGatedReload(reloadActivity);
            }

            @Override
            public void onBlockedTerminal(String reason) {
                adQualityGatePending = false;
                adQualityResult = "blocked";
                notifyAdQualityBlockedTerminal(reason);
            }
        };

        Yodo1MasAdQualityHelper.AdQualityCallback inner =
                mAdQualityCoordinator.buildCallback(gateActions);

        // Wraps the coordinator callback to add the identifiers of this adapter's current load,
        // read when the helper asks rather than at build time.
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public void onAdAnalyzed() {
                inner.onAdAnalyzed();
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                inner.onAdBlocked(shouldLoadNewAd);
            }

            @Override
            public long getGateWaitMs() {
                return inner.getGateWaitMs();
            }

            @Override
            public long getGateWaitMs(boolean consume) {
                return inner.getGateWaitMs(consume);
            }

            @Override
            public String getAdNetworkUnitId() {
                return adSourceUnitId;
            }

            @Override
            public String getAdSessionId() {
                return adSessionId;
            }

            @Override
            public String getMultiUnitRoundId() {
                return multiUnitRoundId;
            }

            @Override
            public int getMultiUnitPriority() {
                return multiUnitPriority;
            }
        };
    }

    /**
     * Releases coordinator resources.
     */
    public void destroyAdQualityResources() {
        mAdQualityCoordinator.destroy();
    }

    /**
     * Terminal block notification, reported as a load error through {@link #callbackError}.
     */
    public void notifyAdQualityBlockedTerminal(String reason) {
        // Cleared so a blocked ad carries no price into the error result.
        ecpm = 0.0;
        Yodo1MasAdRequestResultInfo adRequestResultInfo = buildAdQualityTerminalAdRequestResult(reason);
        if (adRequestResultInfo != null) {
            adRequestResultInfo.adQualityResult = adQualityResult;
        }
        adRequestResult = adRequestResultInfo;
        // All quality blocks report the same error code, with the reason embedded in the message
        // and passed separately.
        callbackError(new Yodo1MasError(-600202,
                        "[" + getClass().getSimpleName() + "]:{AdQuality blocked, " + reason + "}"),
                0, reason, adRequestResultInfo);
    }

    /**
     * Builds the per-adapter terminal {@link Yodo1MasAdRequestResultInfo} used by
     * {@link #notifyAdQualityBlockedTerminal(String)}. Default {@code null}; subclasses override
     * to supply an adapter-specific result.
     */
    public Yodo1MasAdRequestResultInfo buildAdQualityTerminalAdRequestResult(String reason) {
        return null;
    }

    /**
     * Tracks an ordering gate that was armed but never reached a verdict, with {@code waitMs}
     * of how long {@code onAdLoaded} was held behind the gate.
     */
    public void notifyAdQualityGateTimedOut(long waitMs) {
        // Prefers the network unit id, then the unit's own ad id, else an empty string, so
        // tracking never receives null for it.
        String adUnitId = !TextUtils.isEmpty(adNetworkUnitId)
                ? adNetworkUnitId
                : (unitId != null && unitId.adId != null ? unitId.adId : "");
        String adTypeForAudit = adType;
        String advertCodeForAudit = !TextUtils.isEmpty(advertCode) ? advertCode : "";
        Yodo1MasAdQualityHelper.trackAdQualityTimeout(
                adTypeForAudit,
                advertCodeForAudit,
                adUnitId,
                adSourceUnitId,
                adSessionId,
                multiUnitRoundId,
                multiUnitPriority,
                waitMs);
    }

    /**
     * Invokes {@code runnable} after the ordering gate opens (analyzed or timeout), or directly
     * when ad quality is not active. Subclasses should route {@code onAdLoaded} through this hook.
     */
    public final void onNetworkAdLoaded(final Runnable runnable) {
        if (isAdQualityEnabled() && Yodo1MasAdQualityHelper.isAdQualityAvailable()) {
            // Set before the post so isAdQualityGatePending is already true while the gate arming
            // is queued for the main thread.
            adQualityGatePending = true;
            Yodo1MasAdQualityCoordinator.dispatchToMain(() ->
                    mAdQualityCoordinator.awaitQualityResult(() -> {
                        // Cleared inside the proceed action, so the flag also drops on the
                        // early-verdict and timeout paths that run it.
                        adQualityGatePending = false;
                        runnable.run();
                    }));
        } else {
            adQualityGatePending = false;
            Yodo1MasAdQualityCoordinator.dispatchToMain(runnable);
        }
    }

    /** Resets coordinator state for a fresh auto or manual load without opening any gate. */
    public final void prepareAdQualityForNewLoad(final Activity activity) {
        // Runs on the main thread to satisfy prepareForNewLoad's main-thread requirement and to
        // order it against queued verdict callbacks.
        Yodo1MasAdQualityCoordinator.dispatchToMain(() -> {
            adQualityResult = "";
            mAdQualityCoordinator.prepareForNewLoad(activity);
        });
    }

    /** True while the load-success quality gate is pending. */
    public boolean isAdQualityGatePending() {
        return adQualityGatePending;
    }

    /**
     * Clears multi-unit request correlation fields after a round finishes / fails.
     */
    public void clearMultiUnitRequestState() {
        multiUnitRequestId = null;
        multiUnitRoundId = null;
        multiUnitPriority = 0;
        multiUnitPoolRequest = false;
    }
}
