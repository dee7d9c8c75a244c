package com.drateno.mas.multiunit;

/**
 * One AppLovin ad unit parsed from the server unit list; immutable after parse.
 * {@code order} is the entry's position in the source array.
 */
public final class Yodo1MasAppLovinAdUnit {

    public final String adUnitId;
    public final int priority;
    /**
     * Source index, counting skipped entries, so gaps are possible.
     */
    public final int order;

    public Yodo1MasAppLovinAdUnit(String adUnitId, int priority, int order) {
        this.adUnitId = adUnitId;
        this.priority = priority;
        this.order = order;
    }
}
