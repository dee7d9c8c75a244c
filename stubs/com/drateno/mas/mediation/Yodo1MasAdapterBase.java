// Stand-in: the mediation SDK's base of a network adapter (its core is not in this repo). The host
// creates one adapter per network, calls initSDK and creates the format adapters it names.
package com.drateno.mas.mediation;

import android.app.Activity;

import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public abstract class Yodo1MasAdapterBase {

    /** Set by the adapter once its network SDK is initialized. */
    protected boolean init;

    public abstract String getMediationVersion();

    public abstract String getSDKVersion();

    public abstract String getAdvertCode();

    public abstract String networkName();

    public boolean isMax() {
        return false;
    }

    public void initSDK(Activity activity, Config config, InitCallback callback) {
    }

    public boolean isInitSDK() {
        return init;
    }

    /** The network SDKs hosted here finish their init inside initSDK. */
    public boolean isSdkInitCompleted() {
        return init;
    }

    public void registerInitCompletionListener(InitCompletionListener listener) {
        listener.onInitCompleted(isSdkInitCompleted());
    }

    public void updatePrivacy() {
    }

    public void updateUserIdentifier(String identifier) {
    }

    public abstract Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass();

    public abstract Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass();

    public abstract Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass();

    public abstract Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass();

    public abstract Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass();

    public abstract Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass();

    public static class Config {
        public String appId;
    }

    public interface InitCallback {
        void onAdapterInitSuccessful(String advertCode);

        void onAdapterInitFailed(String advertCode, Yodo1MasError error);
    }

    public interface InitCompletionListener {
        void onInitCompleted(boolean success);
    }

    public enum AdvertStatus {
        NONE, LOADING, LOADED
    }

    /** One ad unit of a network, as the host's config names it. */
    public static class AdId {
        public final String networkName;
        public final String adId;
        public final Object object;
        public String businessId;
        public String appKey;
        public String appId;

        public AdId(String networkName, String adId, Object object) {
            this.networkName = networkName;
            this.adId = adId;
            this.object = object;
        }
    }
}
