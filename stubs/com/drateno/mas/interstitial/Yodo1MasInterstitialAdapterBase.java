// Stand-in: the mediation SDK's base of a network's interstitial adapter (its core is not in this repo).
// The host creates the adapter with its AdId, sets the callback, calls load and show, and hears
// the adapter's callbacks through it; revenue is paid when the ad opens.
package com.drateno.mas.interstitial;

import android.app.Activity;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdUtil;

public abstract class Yodo1MasInterstitialAdapterBase extends Yodo1MasAdAdapterBase {

    /** What the host hears from the adapter. */
    public interface Callback {
        void onAdapterLoaded(Yodo1MasInterstitialAdapterBase adapter);

        void onAdapterError(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasError error);

        void onAdapterOpened(Yodo1MasInterstitialAdapterBase adapter);

        void onAdapterClicked(Yodo1MasInterstitialAdapterBase adapter);

        void onAdapterPayRevenue(Yodo1MasInterstitialAdapterBase adapter);

        void onAdapterClosed(Yodo1MasInterstitialAdapterBase adapter);
    }

    protected final String TAG = getClass().getSimpleName();
    public Callback callback;
    public Yodo1MasAdapterBase.AdvertStatus interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    public long adLoadStartTimeStamp;

    public Yodo1MasInterstitialAdapterBase(Yodo1MasAdapterBase.AdId adId) {
        unitId = adId;
        adType = Yodo1Mas.AdType.Interstitial;
    }

    public long getAdLoadDuration() {
        return System.currentTimeMillis() - adLoadStartTimeStamp;
    }

    public boolean isInterstitialAdLoaded() {
        return interstitialStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    public void loadInterstitialAdvert(Activity activity) {
    }

    public void showInterstitialAdvertFromActivity(Activity activity) {
    }

    @Override
    public void callbackLoad(Yodo1MasAdRequestResultInfo resultInfo) {
        super.callbackLoad(resultInfo);
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (callback != null) callback.onAdapterLoaded(this);
    }

    @Override
    public void callbackError(Yodo1MasError error, int errorCode, String errorMessage, Yodo1MasAdRequestResultInfo resultInfo) {
        super.callbackError(error, errorCode, errorMessage, resultInfo);
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        if (callback != null) callback.onAdapterError(this, error);
    }

    @Override
    public void callbackOpen() {
        super.callbackOpen();
        if (callback != null) callback.onAdapterOpened(this);
        if (!Yodo1MasAdUtil.shouldCallbackPayRevenueBeforeShow(advertCode)) {
            callbackPayRevenue();
        }
    }

    @Override
    public void callbackPayRevenue() {
        super.callbackPayRevenue();
        if (callback != null) callback.onAdapterPayRevenue(this);
    }

    @Override
    public void callbackClick() {
        super.callbackClick();
        if (callback != null) callback.onAdapterClicked(this);
    }

    @Override
    public void callbackClose() {
        super.callbackClose();
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        if (callback != null) callback.onAdapterClosed(this);
    }
}
