/*
 * Declares what a multi-unit ad pool's owner must provide for one adapter type: creating, loading,
 * showing and destroying adapters, show watchdog and fullscreen-state control, pre-load and
 * pre-show checks, and pool outcome notifications and tracking.
 */
package com.drateno.mas.multiunit;

import android.app.Activity;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.error.Yodo1MasError;

/**
 * Host surface for {@link Yodo1MasMultiUnitPool}. The pool holds the shared
 * dispatch/cap mechanics; adapter creation, loading and showing go through the host.
 */
public interface Yodo1MasMultiUnitHost<A extends Yodo1MasAdAdapterBase> {

    /**
     * The pool's entryForAdapter matches adapters by reference identity, so later lookups succeed
     * only for this exact returned instance.
     */
    A createAdapterForUnit(String adUnitId, String requestAdtag);

    long getWholeLoadTimeoutMs();

    /**
     * The requestId and roundId match the values the pool's markLoading stamps on the entry.
     */
    void requestLoad(A adapter, Activity activity, String requestId, String roundId, String entryAdUnitId);

    boolean isAdapterLoaded(A adapter);

    void attachShowMetadata(A adapter, int experimentId, int strategyId, String requestId);

    void startShowWatchdog();

    void cancelShowWatchdog();

    boolean isShowBlockedByAdQuality(A adapter);

    void updateWinAdapter(A adapter);

    void payRevenueIfNeeded(A adapter);

    void onPoolShowStarted();

    boolean isAppInBackground();

    void showAdapter(A adapter, Activity activity, String requestId, String slotTag);

    void updateFullScreenShowingState(boolean isShow);

    void notifyPoolLoaded();

    void notifyPoolLoadFailed(Yodo1MasError error);

    void notifyPoolLoadDenied(String reason);

    void notifyPoolShowFailed(Yodo1MasError error);

    void notifyPoolClosed(A adapter);

    void destroyAdapter(A adapter);

    void recordLoadSuccess();

    void setPoolSessionId(String sessionId);

    /**
     * The hint flags are passed in alongside the session id rather than being read from pool
     * state.
     */
    void trackPoolLoadCalled(boolean readyHint, boolean loadingHint, String sessionId);

    void trackPoolReadyChecked(boolean ready, String sessionId);

    void trackPoolShowCalled(boolean loadedHint, boolean readyHint, String sessionId);

    String onPreLoadCheckForPool();

    String onPreShowCheckForPool();

    void resetShowStateForPool();

    Yodo1Mas.AdType getAdType();
}
