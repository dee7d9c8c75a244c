/*
 * Holds an immutable snapshot of one ad's unit id, request id, adapter and network names, revenue,
 * currency and precision. Yodo1MasAurion11Util.toAdInfo builds it from SDK ad data for the format
 * adapters.
 */
package com.drateno.mas.mediation.elvelin;

/**
 * 广告信息，对应 {@link com.elvelin.sirius.api.AdInfo}
 */
public class Yodo1MasAurion11AdInfo {

    /**
     * 广告单元id
     */
    public final String unitId;

    /**
     * 请求id
     */
    public final String adCallId;
    /**
     * sdk适配器名字
     */
    public final String sdkAdapter;

    /**
     * 广告网络名称
     */
    public final String adNetworkName;

    /**
     * 广告收益
     */
    public final double revenue;

    /**
     * 货币
     */
    public final String currency;

    /**
     * ad value分类
     */
    public final String precision;

    public Yodo1MasAurion11AdInfo(String unitId) {
        // Unit-only form: ids, adapter, network and currency stay null, revenue is 0.0 and
        // precision is an empty string rather than null.
        this(unitId, null, null, null, 0.0, null, "");
    }

    public Yodo1MasAurion11AdInfo(String unitId,
                                  String adCallId,
                                  String sdkAdapter,
                                  String adNetworkName,
                                  double revenue,
                                  String currency,
                                  String precision) {
        this.unitId = unitId;
        this.adCallId = adCallId;
        this.sdkAdapter = sdkAdapter;
        this.adNetworkName = adNetworkName;
        this.revenue = revenue;
        this.currency = currency;
        this.precision = precision;
    }
}
