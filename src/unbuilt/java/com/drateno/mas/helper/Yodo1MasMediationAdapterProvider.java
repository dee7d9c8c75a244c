/*
 * Keeps ad adapters registered by name together with the current network config, and turns an ad
 * type into the ordered adapters that should serve it. getAdaptersForAdType picks the config
 * section for the type. getAdapters then walks that section's mediation list and after it the
 * fallback waterfall, looking each name up in the map. Adapters that are not registered or already
 * chosen are skipped, and each chosen one is given the section's native size. Lookups return empty
 * results until putAdapter and setNetworkConfig have supplied data. resetAllAdapters resets the
 * adapters and empties the map, whereas destroyAdapters destroys them but leaves them registered.
 */
package com.drateno.mas.helper;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.model.Yodo1MasAdTimesSetting;
import com.drateno.mas.helper.model.Yodo1MasNetworkAdvert;
import com.drateno.mas.helper.model.Yodo1MasNetworkConfig;
import com.drateno.mas.helper.model.Yodo1MasNetworkMediation;
import com.drateno.mas.helper.model.Yodo1MasNetworkWaterfall;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Yodo1MasMediationAdapterProvider {
    private static final String TAG = "[Yodo1MasMediationAdapterProvider]";
    /**
     * Keys are the names used by mediation entries and waterfall networks; getMediationMap hands
     * out this same map, so changes made through it affect every lookup.
     */
    private final Map<String, Yodo1MasAdapterBase> mediationMap = new HashMap<>();
    /**
     * Null until setNetworkConfig runs; while null, every per-type lookup yields null or an empty
     * list.
     */
    private Yodo1MasNetworkConfig networkConfig;

    public Yodo1MasMediationAdapterProvider() {

    }

    /**
     * Does nothing for a null context or an empty map, and it does not remove adapters, so
     * getAdapter still returns them afterwards.
     */
    public void destroyAdapters(Context context) {
        if (mediationMap.isEmpty() || context == null) {
            return;
        }

        for (Yodo1MasAdapterBase adapter : mediationMap.values()) {
            if (adapter != null) {
                adapter.destroy(context);
            }
        }
    }

    /**
     * A null or empty name returns null, as does a name that was never put.
     */
    public Yodo1MasAdapterBase getAdapter(String adapterName) {
        if (TextUtils.isEmpty(adapterName)) {
            return null;
        }

        if (mediationMap.containsKey(adapterName)) {
            return mediationMap.get(adapterName);
        }

        return null;
    }

    public List<Yodo1MasAdapterBase> getAdapters(Yodo1MasNetworkAdvert networkAdvert) {
        List<Yodo1MasAdapterBase> adapterList = new ArrayList<>();

        if (networkAdvert == null) {
            return adapterList;
        }

        // Mediation entries are added first, so they come before waterfall entries in the returned
        // order.
        if (networkAdvert.mediation_list != null && !networkAdvert.mediation_list.isEmpty()) {
            for (Yodo1MasNetworkMediation mediation : networkAdvert.mediation_list) {
                String adapterName = mediation.name;
                if (TextUtils.isEmpty(adapterName)) {
                    continue;
                }

                Yodo1MasAdapterBase adapter = mediationMap.get(adapterName);
                // With mediation [A, B] and waterfall [B, C], where only A and B are registered,
                // the result is [A, B]; the repeated B and the missing C both get the same
                // "uninitialized" log line.
                if (adapter != null && !adapterList.contains(adapter)) {
                    // The size is written onto the shared adapter instance, so an adapter keeps
                    // the size of whichever section most recently listed it.
                    adapter.nativeAdSize = networkAdvert.size;
                    adapterList.add(adapter);
                } else {
                    Yodo1MasLog.d(TAG, "mediation adapter uninitialized - " + adapterName);
                }
            }
        }

        // Only null is checked here; an empty waterfall adds nothing.
        if (networkAdvert.fallback_waterfall != null) {
            for (Yodo1MasNetworkWaterfall waterfall : networkAdvert.fallback_waterfall) {
                String adapterName = waterfall.network;
                if (TextUtils.isEmpty(adapterName)) {
                    continue;
                }

                Yodo1MasAdapterBase adapter = mediationMap.get(adapterName);
                if (adapter != null && !adapterList.contains(adapter)) {
                    adapter.nativeAdSize = networkAdvert.size;
                    adapterList.add(adapter);
                } else {
                    Yodo1MasLog.d(TAG, "network adapter uninitialized - " + adapterName);
                }
            }
        }

        return adapterList;
    }

    public List<Yodo1MasAdapterBase> getAdaptersForAdType(Yodo1Mas.AdType adType) {
        Yodo1MasNetworkAdvert networkAdvert = getNetworkAdvertForType(adType);
        // A type with no config section gets a new empty list rather than null.
        return networkAdvert != null ? getAdapters(networkAdvert) : new ArrayList<>();
    }

    public List<Yodo1MasAdapterBase> getAdaptersForAppOpenAd() {
        return getAdaptersForAdType(Yodo1Mas.AdType.AppOpen);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForBanner() {
        return getAdaptersForAdType(Yodo1Mas.AdType.Banner);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForInterstitial() {
        return getAdaptersForAdType(Yodo1Mas.AdType.Interstitial);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForNative() {
        return getAdaptersForAdType(Yodo1Mas.AdType.Native);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForReward() {
        return getAdaptersForAdType(Yodo1Mas.AdType.Reward);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForRewardedInterstitial() {
        return getAdaptersForAdType(Yodo1Mas.AdType.RewardedInterstitial);
    }

    public boolean isAdapterAvailable(String adapterName) {
        Yodo1MasAdapterBase adapter = getAdapter(adapterName);
        return adapter != null;
    }

    /**
     * True as soon as the config has a section for the type, even if none of its adapters are
     * registered.
     */
    public boolean isAdsConfigured(Yodo1Mas.AdType adType) {
        Yodo1MasNetworkAdvert networkAdvert = getNetworkAdvertForType(adType);
        return networkAdvert != null;
    }

    public boolean isEmpty() {
        return mediationMap.isEmpty();
    }

    public void putAdapter(String adapterName, Yodo1MasAdapterBase adapter) {
        if (adapterName != null && adapter != null) {
            mediationMap.put(adapterName, adapter);
        }
    }

    /**
     * Unlike destroyAdapters, this empties the map, so later lookups find nothing until adapters
     * are put again.
     */
    public void resetAllAdapters() {
        if (mediationMap.isEmpty()) {
            return;
        }

        for (Yodo1MasAdapterBase adapter : mediationMap.values()) {
            if (adapter != null) {
                adapter.resetAds();
            }
        }

        mediationMap.clear();
    }

    /**
     * Only the Reward and Interstitial sections carry times settings; every other type returns
     * null.
     */
    public Yodo1MasAdTimesSetting getAdTimesSetting(Yodo1Mas.AdType adType) {
        if (networkConfig == null) {
            return null;
        }

        switch (adType) {
            case Reward:
                return networkConfig.reward != null ? networkConfig.reward.times_setting : null;

            case Interstitial:
                return networkConfig.interstitial != null ? networkConfig.interstitial.times_setting : null;

            default:
                return null;
        }
    }

    /**
     * Native maps to nativeads, RewardedInterstitial to rewardinter and AppOpen to openads; any
     * missing section comes back as null.
     */
    public Yodo1MasNetworkAdvert getNetworkAdvertForType(Yodo1Mas.AdType adType) {
        if (networkConfig == null) {
            return null;
        }

        switch (adType) {
            case Reward:
                return networkConfig.reward;

            case Interstitial:
                return networkConfig.interstitial;

            case Banner:
                return networkConfig.banner;

            case Native:
                return networkConfig.nativeads;

            case RewardedInterstitial:
                return networkConfig.rewardinter;

            case AppOpen:
                return networkConfig.openads;

            default:
                return null;
        }
    }

    public Map<String, Yodo1MasAdapterBase> getMediationMap() {
        return mediationMap;
    }
    
    public Yodo1MasNetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    /**
     * Replacing the config leaves registered adapters untouched; their nativeAdSize changes only
     * on the next getAdapters call.
     */
    public void setNetworkConfig(Yodo1MasNetworkConfig config) {
        this.networkConfig = config;
    }
}
