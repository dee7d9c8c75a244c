/*
 * Describes the Moloco network to the mediation layer through fixed strings: a display name, the
 * lowercase advert code, the network SDK version and this adapter's own version. Every per-format
 * adapter-class getter returns null, so this adapter supplies no format implementation of its own.
 */
package com.drateno.mas.mediation.moloco;

import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasMolocoAdapter extends Yodo1MasAdapterBase {

    @Override
    public String networkName() {
        return "Moloco";
    }

    @Override
    public String getAdvertCode() {
        return "moloco";
    }

    /**
     * The network SDK version is reported as a constant string and is not read from the SDK at run
     * time.
     */
    @Override
    public String getSDKVersion() {
        return "4.12.0";
    }

    @Override
    public String getMediationVersion() {
        return "5.0.0-beta.5-SNAPSHOT";
    }

    /**
     * Returning null means no reward adapter class is offered; the five other format getters below
     * do the same.
     */
    @Override
    public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }
}
