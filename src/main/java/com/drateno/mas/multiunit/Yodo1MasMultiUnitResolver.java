package com.drateno.mas.multiunit;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resolves multi-unit mode for MAX. Rules (first match wins → silent fallback):
 * <ol>
 *   <li>adType not Reward / Interstitial → silent</li>
 *   <li>Solution-code request → silent</li>
 *   <li>Config absent, or absent for this adType → silent (legacy single-unit)</li>
 *   <li>version != 1 → silent</li>
 *   <li>Host did not provide base ad unit id → silent</li>
 *   <li>Adapter pool-capable flag false → silent</li>
 *   <li>Empty unit list → silent</li>
 *   <li>Otherwise enabled with units sorted priority desc, order asc</li>
 * </ol>
 *
 * <p>The version, base-unit-id and pool-capable fallbacks emit one
 * {@code "adType=<name> multi-unit fallback — reason=…"} debug log.
 *
 * <p>Stateless (no instance fields).
 */
public final class Yodo1MasMultiUnitResolver {

    private static final String TAG = "Yodo1MasMultiUnit";

    private Yodo1MasMultiUnitResolver() {
    }

    /**
     * adType must be non-null here; getName is called on it.
     */
    private static void logFallback(Yodo1Mas.AdType adType, String reason) {
        Yodo1MasLog.d(TAG, "adType=" + adType.getName() + " multi-unit fallback — reason=" + reason);
    }

    /**
     * @param adapterPoolCapable {@code true} only if the platform adapter supports the pool;
     *     otherwise multi-unit silently falls back.
     */
    public static Yodo1MasMultiUnitResolution resolve(Yodo1Mas.AdType adType,
            Yodo1MasAppLovinAdUnitsConfig config,
            String baseAdUnitId,
            boolean adapterPoolCapable,
            boolean solutionCodeRequest) {
        // Checked first so unsupported ad types never reach the config and never log.
        if (adType != Yodo1Mas.AdType.Reward && adType != Yodo1Mas.AdType.Interstitial) {
            return Yodo1MasMultiUnitResolution.silent();
        }
        if (solutionCodeRequest) {
            return Yodo1MasMultiUnitResolution.silent();
        }
        // The absent-config and absent-format paths return without a log, unlike the three checks
        // that follow.
        if (config == null) {
            return Yodo1MasMultiUnitResolution.silent();
        }
        Yodo1MasAppLovinAdUnitsConfig.FormatUnits fm = config.getFormat(adType);
        if (fm == null) {
            return Yodo1MasMultiUnitResolution.silent();
        }
        // The version is checked only after the format lookup, so a config of another version
        // still needs an entry for this adType before this log is emitted.
        if (config.version != 1) {
            logFallback(adType, "version=" + config.version);
            return Yodo1MasMultiUnitResolution.silent();
        }
        // TextUtils.isEmpty treats both null and an empty string as missing.
        if (TextUtils.isEmpty(baseAdUnitId)) {
            logFallback(adType, "no base unit id");
            return Yodo1MasMultiUnitResolution.silent();
        }
        if (!adapterPoolCapable) {
            logFallback(adType, "MAX adapter not pool-capable");
            return Yodo1MasMultiUnitResolution.silent();
        }
        if (fm.units.isEmpty()) {
            // Stay silent on an empty unit list.
            return Yodo1MasMultiUnitResolution.silent();
        }
        // A copy is sorted so the config's own list keeps its order.
        List<Yodo1MasAppLovinAdUnit> sorted = new ArrayList<>(fm.units);
        Collections.sort(sorted, (a, b) -> {
            // Priority descending, then order ascending: priorities 3 and 1 put the 3 first; equal
            // priorities put order 0 before order 2.
            int pr = Integer.compare(b.priority, a.priority);
            if (pr != 0) {
                return pr;
            }
            return Integer.compare(a.order, b.order);
        });
        return Yodo1MasMultiUnitResolution.enabled(sorted, baseAdUnitId);
    }
}
