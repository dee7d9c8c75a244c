/*
 * Decides, once per instance, whether the reward and interstitial formats each use a multi-unit
 * pool. setConfig stores the parsed unit-list config. resolve passes that config to
 * Yodo1MasMultiUnitResolver for each format, together with the base AppLovin unit id found in the
 * placement config, so a config set after resolve does not change the stored results. The results
 * go into a concurrent map that get and isEnabled read, and a one-line summary of them is logged.
 */
package com.drateno.mas.multiunit;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.model.Yodo1MasNetworkAdvert;
import com.drateno.mas.helper.model.Yodo1MasNetworkConfig;
import com.drateno.mas.helper.model.Yodo1MasNetworkMediation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-format admission store: maps each {@link Yodo1Mas.AdType} to its
 * {@link Yodo1MasMultiUnitResolution}. Resolved once from placement config via
 * {@link #resolve}; reads are lock-free.
 * A format's base unit id is taken only when exactly one AppLovin mediation is configured for it.
 */
public final class Yodo1MasMultiUnitAdmission {

    private static final String TAG = "[Yodo1MasHelper]";

    private final Map<Yodo1Mas.AdType, Yodo1MasMultiUnitResolution> resolutions = new ConcurrentHashMap<>();

    /** Parsed server config; null until set. */
    private volatile Yodo1MasAppLovinAdUnitsConfig config;

    /**
     * Set at the start of resolve, so even a call with a null placement config counts as the one
     * resolution.
     */
    private boolean resolved;

    public void setConfig(Yodo1MasAppLovinAdUnitsConfig parsed) {
        this.config = parsed;
    }

    /**
     * Resolves admission for reward and interstitial. Only the first call has an effect.
     */
    public void resolve(Yodo1MasNetworkConfig config, boolean legacyFallback, boolean hasMediationGate) {
        if (resolved) {
            return;
        }
        resolved = true;

        // A null placement config gives null adverts, so both formats then resolve with a null
        // base unit id.
        Yodo1MasNetworkAdvert rewardAdvert = config != null ? config.reward : null;
        Yodo1MasNetworkAdvert interstitialAdvert = config != null ? config.interstitial : null;

        Yodo1Mas.AdType reward = Yodo1Mas.AdType.Reward;
        resolveFormat(reward, findAppLovinBaseUnitId(rewardAdvert, reward), legacyFallback, hasMediationGate);
        Yodo1Mas.AdType interstitial = Yodo1Mas.AdType.Interstitial;
        resolveFormat(interstitial, findAppLovinBaseUnitId(interstitialAdvert, interstitial), legacyFallback, hasMediationGate);

        Yodo1MasLog.d(TAG, "multi-unit admission — reward=" + formatSummary(reward)
                + " interstitial=" + formatSummary(interstitial));
    }

    private void resolveFormat(Yodo1Mas.AdType adType, String baseUnitId, boolean legacyFallback, boolean hasMediationGate) {
        Yodo1MasMultiUnitResolution resolution = Yodo1MasMultiUnitResolver.resolve(
                adType, config, baseUnitId, legacyFallback, hasMediationGate);
        // Each resolved format gets a map entry whether it is enabled or not.
        resolutions.put(adType, resolution);
        if (resolution.enabled) {
            StringBuilder units = new StringBuilder();
            // Each unit is logged as P<priority>:<id>; for example, unit X with priority 2 appears
            // as P2:X.
            for (Yodo1MasAppLovinAdUnit u : resolution.units) {
                if (units.length() > 0) units.append(", ");
                units.append('P').append(u.priority).append(':').append(u.adUnitId);
            }
            Yodo1MasLog.d(TAG, "adType=" + adType.getName()
                    + " multi-unit pool resolved — base=" + resolution.baseUnitId + " units=[" + units + "]");
        }
    }

    /**
     * Returns null before resolve and for any format other than reward and interstitial.
     */
    public Yodo1MasMultiUnitResolution get(Yodo1Mas.AdType adType) {
        return resolutions.get(adType);
    }

    /** True when at least one format has an enabled resolution. */
    public boolean isEnabled() {
        // Returns false before resolve, because the map is still empty then.
        for (Yodo1MasMultiUnitResolution r : resolutions.values()) {
            if (r.enabled) {
                return true;
            }
        }
        return false;
    }

    private String findAppLovinBaseUnitId(Yodo1MasNetworkAdvert advert, Yodo1Mas.AdType adType) {
        if (advert == null || advert.mediation_list == null) {
            return null;
        }
        int count = 0;
        Yodo1MasNetworkMediation found = null;
        List<Yodo1MasNetworkMediation> mediationList = advert.mediation_list;
        for (Yodo1MasNetworkMediation m : mediationList) {
            // Matches the mediation name case-insensitively and skips null entries.
            if (m != null && "APPLOVIN".equalsIgnoreCase(m.name)) {
                count++;
                found = m;
            }
        }
        // Zero entries and several entries both give a null base id; for example, two APPLOVIN
        // entries log count=2.
        if (count != 1) {
            // exactly one AppLovin candidate required
            Yodo1MasLog.d(TAG, "adType=" + adType.getName()
                    + " multi-unit fallback — reason=applovin mediation count=" + count);
            return null;
        }
        return found.unit_id;
    }

    private String formatSummary(Yodo1Mas.AdType adType) {
        Yodo1MasMultiUnitResolution r = resolutions.get(adType);
        // A format missing from the map is summarised as off, the same as a disabled one.
        if (r == null || !r.enabled) {
            return  "off" ;
        }
        StringBuilder sb = new StringBuilder("on(base=").append(r.baseUnitId).append(" units=");
        for (int i = 0; i < r.units.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('P').append(r.units.get(i).priority).append(':').append(r.units.get(i).adUnitId);
        }
        return sb.append(')').toString() ;
    }
}
