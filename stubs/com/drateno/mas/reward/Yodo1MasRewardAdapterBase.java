// Stand-in: the mediation SDK's base of a network's rewarded adapter (its core is not in this repo).
// The host creates the adapter with its AdId, sets the callback, calls load and show, and hears
// the adapter's callbacks through it; revenue is paid when the ad opens.
package com.drateno.mas.reward;

import android.app.Activity;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdUtil;

public abstract class Yodo1MasRewardAdapterBase extends Yodo1MasAdAdapterBase {

    /** What the host hears from the adapter. */
    public interface Callback {
        void onAdapterLoaded(Yodo1MasRewardAdapterBase adapter);

        void onAdapterError(Yodo1MasRewardAdapterBase adapter, Yodo1MasError error);

        void onAdapterOpened(Yodo1MasRewardAdapterBase adapter);

        void onAdapterClicked(Yodo1MasRewardAdapterBase adapter);

        void onAdapterPayRevenue(Yodo1MasRewardAdapterBase adapter);

        void onAdapterRewardEarned(Yodo1MasRewardAdapterBase adapter);

        void onAdapterClosed(Yodo1MasRewardAdapterBase adapter);
    }

    protected final String TAG = getClass().getSimpleName();
    public Callback callback;
    public Yodo1MasAdapterBase.AdvertStatus rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    public long adLoadStartTimeStamp;

    public Yodo1MasRewardAdapterBase(Yodo1MasAdapterBase.AdId adId) {
        unitId = adId;
        adType = Yodo1Mas.AdType.Reward;
    }

    public long getAdLoadDuration() {
        return System.currentTimeMillis() - adLoadStartTimeStamp;
    }

    public boolean isRewardAdLoaded() {
        return rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    public void loadRewardAdvert(Activity activity) {
    }

    public void showRewardAdvertFromActivity(Activity activity) {
    }

    @Override
    public void callbackLoad(Yodo1MasAdRequestResultInfo resultInfo) {
        super.callbackLoad(resultInfo);
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (callback != null) callback.onAdapterLoaded(this);
    }

    @Override
    public void callbackError(Yodo1MasError error, int errorCode, String errorMessage, Yodo1MasAdRequestResultInfo resultInfo) {
        super.callbackError(error, errorCode, errorMessage, resultInfo);
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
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
    public void callbackEarned() {
        super.callbackEarned();
        if (callback != null) callback.onAdapterRewardEarned(this);
    }

    @Override
    public void callbackClose() {
        super.callbackClose();
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        if (callback != null) callback.onAdapterClosed(this);
    }
}
