/*
 * Adapts one full-screen ad object to the multi-unit pool interface, so the pool can create, load,
 * show and destroy per-unit adapters and report outcomes without touching the ad's internals. Most
 * methods forward to the wrapped ad or to the shared helper. The rest write pool results straight
 * into the ad's fields, such as hasShow, autoShow, winAdapter, isLoading and adSessionId, so the
 * pool and the ad share that state. Adapters for every unit are built from the network adapter
 * registered as APPLOVIN.
 */
package com.drateno.mas.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.multiunit.Yodo1MasMultiUnitHost;

/**
 * Exposes a {@link Yodo1MasFullScreenAd} to the multi-unit pool through {@link Yodo1MasMultiUnitHost}.
 */
final class Yodo1MasFullScreenAdMultiUnitHost<A extends Yodo1MasAdAdapterBase>
        implements Yodo1MasMultiUnitHost<A> {

    private final Yodo1MasFullScreenAd<A> ad;

    public Yodo1MasFullScreenAdMultiUnitHost(Yodo1MasFullScreenAd<A> ad) {
        this.ad = ad;
    }

    @Override
    public Yodo1Mas.AdType getAdType() {
        return ad.getAdType();
    }

    @Override
    public long getWholeLoadTimeoutMs() {
        return ad.getTimeoutMs();
    }

    @Override
    public boolean isAppInBackground() {
        return Yodo1MasHelper.getInstance().isAppInBackground();
    }

    @Override
    public A createAdapterForUnit(String unitId, String adSessionId) {
        // Returns null when no APPLOVIN adapter is registered with the helper, so the pool gets no
        // adapter for this unit.
        Yodo1MasAdapterBase adapter = Yodo1MasHelper.getInstance().getAdapter("APPLOVIN");
        if (adapter == null) return null;
        Yodo1MasAdapterBase.AdId adId = resolveAdId(adapter, adSessionId, unitId);
        A adapterBase = ad.createFormatAdapter(adapter, adId);
        // Callback wiring and ad type are set only on a created adapter; a null from
        // createFormatAdapter is passed back unchanged.
        if (adapterBase != null) {
            ad.setAdapterCallback(adapterBase);
            adapterBase.adType = ad.getAdType();
        }
        return adapterBase;
    }

    @Override
    public void destroyAdapter(A adapter) {
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public boolean isAdapterLoaded(A adapter) {
        return adapter != null && ad.isAdapterLoaded(adapter);
    }

    @Override
    public void requestLoad(A adapter, Activity activity, String adSessionId, String requestId, String roundId) {
        // Only full-screen adapter bases carry the pool request id, the round id and the
        // pool-request flag; other adapters are loaded without them.
        if (adapter instanceof Yodo1MasFullScreenAdAdapterBase) {
            Yodo1MasFullScreenAdAdapterBase fs = (Yodo1MasFullScreenAdAdapterBase) adapter;
            fs.multiUnitRequestId = requestId;
            fs.multiUnitRoundId = roundId;
            fs.setMultiUnitPoolRequest(true);
        }
        ad.setAdapterSessionId(adapter, adSessionId);
        ad.loadAdapter(adapter, activity);
    }

    @Override
    public void cancelShowWatchdog() {
        ad.cancelShowWatchdogInternal();
    }

    @Override
    public void updateFullScreenShowingState(boolean adShowing) {
        Yodo1MasHelper.getInstance().updateFullScreenAdState(ad.activity, adShowing);
    }

    @Override
    public boolean isShowBlockedByAdQuality(A adapter) {
        return adapter instanceof Yodo1MasFullScreenAdAdapterBase
                && ((Yodo1MasFullScreenAdAdapterBase) adapter).isShowBlockedByAdQuality();
    }

    @Override
    public void startShowWatchdog() {
        ad.startShowWatchdogInternal();
    }

    @Override
    public void attachShowMetadata(A adapter, int priority, int total, String roundId) {
        if (adapter != null) {
            adapter.attachMultiUnitMetadata(priority, total, roundId);
        }
    }

    @Override
    public void showAdapter(A adapter, Activity activity, String placement, String customData) {
        // A missing adapter or activity ends the call before placement and custom data are
        // written.
        if (adapter == null || activity == null) return;
        adapter.placement = placement;
        adapter.customData = customData;
        ad.showAdapter(adapter, activity);
    }

    @Override
    public void recordLoadSuccess() {
        ad.recordLoadSuccess();
    }

    @Override
    public void notifyPoolLoaded() {
        ad.notifyListenerLoaded();
        // autoShow is a one-shot request: it is cleared before showAd, so a later loaded
        // notification cannot show again.
        if (ad.autoShow && ad.activity != null) {
            ad.autoShow = false;
            ad.showAd(ad.activity);
        }
    }

    @Override
    public void notifyPoolShowFailed(Yodo1MasError error) {
        ad.notifyListenerShowFailed(error);
    }

    @Override
    public void notifyPoolClosed(A closedAdapter) {
        ad.notifyListenerClosed();
        ad.onAdClosed(closedAdapter);
    }

    @Override
    public void notifyPoolLoadDenied(String denyReason) {
        // A denial is tracked as a failed load call that was not already loading, with the deny
        // reason. The reason is then mapped to an error and delivered through the scheduled
        // failure path.
        ad.lastLoadFailureReason = denyReason;
        ad.trackAdLoadCalled(false, false, denyReason);
        Yodo1MasError error = ad.loadErrorForDenyReason(denyReason);
        ad.scheduleFailWithDenyReason(denyReason, error);
    }

    @Override
    public void notifyPoolLoadFailed(Yodo1MasError error) {
        // Unlike a denial, a failed pool load is counted through recordLoadFailure before the
        // failure is scheduled.
        ad.recordLoadFailure();
        ad.schedulePoolLoadFailure(error);
    }

    @Override
    public String onPreLoadCheckForPool() {
        return ad.onPreLoadCheck();
    }

    @Override
    public String onPreShowCheckForPool() {
        return ad.onPreShowCheck();
    }

    @Override
    public void onPoolShowStarted() {
        // hasShow is set before onShowSuccess, so the ad already counts as shown while its
        // show-success handling runs.
        ad.hasShow = true;
        ad.onShowSuccess();
    }

    @Override
    public void setPoolSessionId(String adSessionId) {
        ad.adSessionId = adSessionId;
    }

    @Override
    public void resetShowStateForPool() {
        // Clears the show flags, the winning adapter and the loading flag, so the ad starts the
        // next pool round with none of the previous round's state.
        ad.hasShow = false;
        ad.autoShow = false;
        ad.winAdapter = null;
        ad.isLoading = false;
    }

    @Override
    public void payRevenueIfNeeded(A adapter) {
        // Revenue is paid here only when the ad reports that it should be paid before the show.
        if (adapter != null && ad.shouldCallbackPayRevenueBeforeShow(adapter)) {
            adapter.callbackPayRevenue();
        }
    }

    @Override
    public void updateWinAdapter(A winner) {
        ad.winAdapter = winner;
    }

    @Override
    public void trackPoolLoadCalled(boolean success, boolean isAlreadyLoading, String denyReason) {
        ad.trackAdLoadCalled(success, isAlreadyLoading, denyReason);
    }

    @Override
    public void trackPoolReadyChecked(boolean isReady, String denyReason) {
        ad.trackAdReadyChecked(isReady, denyReason);
    }

    @Override
    public void trackPoolShowCalled(boolean success, boolean wasDeactivated, String denyReason) {
        ad.trackAdShowCalled(success, wasDeactivated, denyReason);
    }

    // Builds an AppLovin ad id for the unit, reusing the object of the configured id matching adSessionId.
    private Yodo1MasAdapterBase.AdId resolveAdId(Yodo1MasAdapterBase adapter, String adSessionId, String unitId) {
        // Example: with configured ids ("x", objA) and ("y", objB) and adSessionId "y", object
        // becomes objB. If no id matches, the new AdId carries a null object. TextUtils.equals
        // also treats two nulls as equal.
        Object object = null;
        for (Yodo1MasAdapterBase.AdId adId : ad.getAdIds(adapter)) {
            if (adId != null && TextUtils.equals(adId.adId, adSessionId)) {
                object = adId.object;
                break;
            }
        }
        return new Yodo1MasAdapterBase.AdId("APPLOVIN", unitId, object);
    }
}
