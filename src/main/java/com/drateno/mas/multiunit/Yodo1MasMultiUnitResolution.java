package com.drateno.mas.multiunit;

import java.util.Collections;
import java.util.List;

/**
 * Result of resolving per-adType multi-unit configuration for MAX.
 * When {@code enabled == false}, callers must keep legacy single-unit behaviour.
 */
public final class Yodo1MasMultiUnitResolution {

    /**
     * When false the unit list is empty and baseUnitId is null.
     */
    public final boolean enabled;
    /** Sorted priority desc, order asc. */
    public final List<Yodo1MasAppLovinAdUnit> units;
    /** Session base ad unit id. */
    public final String baseUnitId;

    private Yodo1MasMultiUnitResolution(boolean enabled, List<Yodo1MasAppLovinAdUnit> units, String baseUnitId) {
        this.enabled = enabled;
        this.units = units;
        this.baseUnitId = baseUnitId;
    }

    /**
     * Shared fallback for every silent outcome; callers cannot tell which rule caused it.
     */
    public static Yodo1MasMultiUnitResolution silent() {
        return new Yodo1MasMultiUnitResolution(false, Collections.emptyList(), null);
    }

    /**
     * The units list is stored as given, not copied; the resolver passes its own freshly sorted
     * list.
     */
    public static Yodo1MasMultiUnitResolution enabled(List<Yodo1MasAppLovinAdUnit> units, String baseUnitId) {
        return new Yodo1MasMultiUnitResolution(true, units, baseUnitId);
    }
}
