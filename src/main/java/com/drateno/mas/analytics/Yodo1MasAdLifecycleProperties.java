/*
 * Holds the state of one ad for lifecycle analytics events and turns it into JSON event
 * properties. Setters, syncFromAdapter and attachMultiUnitMetadata fill the ad fields, and
 * markAdOpened, markClicked and markRewardGranted record what happened while the ad was shown.
 * Each track method builds a fresh JSONObject through buildBaseProperties, adds its own keys, and
 * passes the result with its event name to Yodo1MasDataAnalytics.trackEvent. State is kept across
 * track calls until reset(), so one instance can report the show, click, reward and close of the
 * same ad. The revenue keys appear only after setRevenue has been called.
 */
package com.drateno.mas.analytics;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.ad.Yodo1MasAdPriceType;

import org.json.JSONObject;

/**
 * adShow / adClicked / adClosed 等广告生命周期事件的属性管理器。
 *
 * <p>本类只装配广告相关字段（mediation / network / placement / revenue 等）。
 */
public class Yodo1MasAdLifecycleProperties {

    private String adType;            // interstitial/rewardVideo/banner/appOpen
    private String adSessionId;
    private String adMediation;
    private String adMediationUnitId;
    private String adNetwork;
    private String adNetworkVersion;
    private String adNetworkName;
    private String adNetworkUnitId;
    private String adSource;
    private String adSourceUnitId;
    private String adCreativeId;    // 创意 ID
    private String adImpressionId;  // 展示唯一 ID
    private String adPlacement;
    private String customData;
    private String adResult;
    private String adErrorCode;
    private String adErrorMessage;
    /**
     * Boxed so that null can mean no revenue; while it is null, buildBaseProperties leaves out
     * revenue, revenuePrecision, revenueValid and currency together.
     */
    private Double revenue;
    private String revenuePrecision;
    /**
     * Starts as true, and reset() restores true; it is sent only alongside a non-null revenue.
     */
    private boolean revenueValid = true;
    private String currency;
    /** 对应广告类型是否需要上报 revenue 数值 */
    private boolean revenueReport = false;
    /**
     * Zero means the ad has not been opened; hasOpened and trackClosed both test for a value above
     * zero.
     */
    private long adOpenTime = 0;
    /**
     * This flag and rewardGranted are only ever set to true by their mark methods and only cleared
     * by reset(), so they carry over into every later event until then.
     */
    private boolean wasClicked = false;
    private boolean rewardGranted = false;

    // 多渠道轮训状态字段
    private boolean adMultiUnit = false;
    /**
     * These three stay null until attachMultiUnitMetadata is called, and null values are left out
     * of the event properties.
     */
    private String adRoundId;
    private Integer adUnitPriority;
    private Integer adPoolReadyCount;

    public Yodo1MasAdLifecycleProperties() {
        // reset() applies the same defaults as the field initializers, so a new instance and a
        // reused one start from the same state.
        reset();
    }

    // ---------- 内部工具 ----------

    /**
     * 组装广告事件字段（adType / adSessionId / mediation / network /
     * placement / customData / revenue / adResult 等）。
     */
    private JSONObject buildBaseProperties() {
        // A new object is made on each call, so keys that one track method adds do not leak into
        // the next event.
        JSONObject props = new JSONObject();

        // 广告类型
        putIfNotNull(props, "adType", adType);

        // 会话 ID
        putIfNotNull(props, "adSessionId", adSessionId);

        // 聚合平台
        putIfNotNull(props, "adMediation", adMediation);
        // Identity fields use putIfNotNull, so an empty string is still sent as ""; only adResult,
        // adErrorCode, adErrorMessage, adRoundId, revenuePrecision and currency go through
        // putIfNotBlank and drop empty strings.
        putIfNotNull(props, "adMediationUnitId", adMediationUnitId);

        // 广告网络
        putIfNotNull(props, "adNetwork", adNetwork);
        putIfNotNull(props, "adNetworkVersion", adNetworkVersion);
        putIfNotNull(props, "adNetworkName", adNetworkName);
        putIfNotNull(props, "adNetworkUnitId", adNetworkUnitId);

        // 广告源
        putIfNotNull(props, "adSource", adSource);

        // 广告源单元 ID
        putIfNotNull(props, "adSourceUnitId", adSourceUnitId);

        // 创意 ID
        putIfNotNull(props, "adCreativeId", adCreativeId);

        // 展示实例 ID
        putIfNotNull(props, "adImpressionId", adImpressionId);

        // 广告位
        putIfNotNull(props, "adPlacement", adPlacement);

        // 自定义数据
        putIfNotNull(props, "customData", customData);

        // 结果
        putIfNotBlank(props, "adResult", adResult);
        putIfNotBlank(props, "adErrorCode", adErrorCode);
        putIfNotBlank(props, "adErrorMessage", adErrorMessage);

        // 多源渠道上下文
        putIfNotNull(props, "adMultiUnit", adMultiUnit);
        // adMultiUnit, put just above, is a primitive boolean that boxes to a non-null value, so
        // that key appears in every event as false unless attachMultiUnitMetadata has run.
        putIfNotBlank(props, "adRoundId", adRoundId);
        putIfNotNull(props, "adUnitPriority", adUnitPriority);
        putIfNotNull(props, "adPoolReadyCount", adPoolReadyCount);

        // 收益数据
        if (revenue != null) {
            // Example: after setRevenue(0.002) with currency "", the event carries revenue 0.002
            // and revenueValid true, but no currency.
            putIfNotNull(props, "revenue", revenue);
            putIfNotBlank(props, "revenuePrecision", revenuePrecision);
            putIfNotNull(props, "revenueValid", revenueValid);
            putIfNotBlank(props, "currency", currency);
        }

        return props;
    }

    private static void putIfNotBlank(JSONObject obj, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", but a whitespace-only string such as " "
        // still gets through.
        if (TextUtils.isEmpty(value)) return;
        putIfNotNull(obj, key, value);
    }

    private static void putIfNotNull(JSONObject obj, String key, Object value) {
        // JSONObject.put throws JSONException for a NaN or infinite Double; it is caught here, so
        // only that key is missing and the event is still built.
        if (key == null || value == null) return;
        try {
            obj.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * 记录广告展示开始，用于计算 viewDurationMs。
     */
    public void markAdOpened() {
        // Calling this again restarts the timer, so viewDurationMs is measured from the latest
        // call.
        this.adOpenTime = System.currentTimeMillis();
    }

    /**
     * 是否已记录广告展示开始。
     */
    public boolean hasOpened() {
        return adOpenTime > 0;
    }

    /**
     * 标记广告已被点击。
     */
    public void markClicked() {
        this.wasClicked = true;
    }

    /**
     * 标记奖励已发放。
     */
    public void markRewardGranted() {
        this.rewardGranted = true;
    }

    /**
     * 是否已触发奖励发放。
     */
    public boolean isRewardGranted() {
        return rewardGranted;
    }

    // ---------- setters（注入各字段值）----------

    public void setAdType(String adType) { this.adType = adType; }
    public void setAdSessionId(String adSessionId) { this.adSessionId = adSessionId; }
    public void setAdMediation(String adMediation) { this.adMediation = adMediation; }
    public void setAdMediationUnitId(String adMediationUnitId) { this.adMediationUnitId = adMediationUnitId; }
    public void setAdNetwork(String adNetwork) { this.adNetwork = adNetwork; }
    public void setAdNetworkVersion(String adNetworkVersion) { this.adNetworkVersion = adNetworkVersion; }
    public void setAdNetworkName(String adNetworkName) { this.adNetworkName = adNetworkName; }
    public void setAdNetworkUnitId(String adNetworkUnitId) { this.adNetworkUnitId = adNetworkUnitId; }
    public void setAdSource(String adSource) { this.adSource = adSource; }
    public void setAdSourceUnitId(String adSourceUnitId) { this.adSourceUnitId = adSourceUnitId; }
    public void setAdCreativeId(String adCreativeId) { this.adCreativeId = adCreativeId; }
    public void setAdImpressionId(String adImpressionId) { this.adImpressionId = adImpressionId; }
    public void setAdPlacement(String adPlacement) { this.adPlacement = adPlacement; }
    public void setCustomData(String customData) { this.customData = customData; }
    public void setAdResult(String adResult) { this.adResult = adResult; }
    public void setAdErrorCode(String adErrorCode) { this.adErrorCode = adErrorCode; }
    public void setAdErrorMessage(String adErrorMessage) { this.adErrorMessage = adErrorMessage; }
    /**
     * The value is boxed here; once it is set, only reset() makes revenue null again.
     */
    public void setRevenue(double revenue) { this.revenue = revenue; }
    public void setRevenuePrecision(String precision) { this.revenuePrecision = precision; }
    public void setRevenueValid(boolean valid) { this.revenueValid = valid; }
    public void setCurrency(String currency) { this.currency = currency; }
    /** 设置该广告类型是否需要上报 revenue 数值 */
    public void setRevenueReport(boolean revenueReport) { this.revenueReport = revenueReport; }

    // ---------- getters ----------

    public String getAdType() { return adType; }
    public String getAdSessionId() { return adSessionId; }
    public String getAdNetworkName() { return adNetworkName; }
    public Double getRevenue() { return revenue; }
    public String getCurrency() { return currency; }
    public boolean isAdMultiUnit() { return adMultiUnit; }
    public String getAdRoundId() { return adRoundId; }
    public Integer getAdUnitPriority() { return adUnitPriority; }
    public Integer getAdPoolReadyCount() { return adPoolReadyCount; }

    /**
     * 注入多渠道上下文字段。
     */
    public void attachMultiUnitMetadata(int adUnitPriority, int adPoolReadyCount, String adRoundId) {
        // All four fields are set together; the int arguments box to non-null Integers, while a
        // null or empty adRoundId is later dropped by putIfNotBlank.
        this.adMultiUnit = true;
        this.adRoundId = adRoundId;
        this.adUnitPriority = adUnitPriority;
        this.adPoolReadyCount = adPoolReadyCount;
    }

    /**
     * 从 adapter 同步事件属性所需字段。
     */
    public void syncFromAdapter(Yodo1MasAdAdapterBase adapter) {
        // A null adapter leaves every field as it was.
        if (adapter == null) {
            return;
        }
        // The previous adType is kept when the adapter has none, but most of the following fields
        // are overwritten even with null, such as adSessionId and customData.
        this.adType = adapter.adType == null ? this.adType : adapter.adType.getName();
        this.adSessionId = adapter.adSessionId;
        this.adNetwork = adapter.advertCode;
        this.adNetworkVersion = adapter.sdkVersion;
        this.adNetworkName = adapter.getNetworkName();
        // Prefers the source unit ID; for example, adSourceUnitId "" with adNetworkUnitId "u1"
        // gives "u1".
        this.adNetworkUnitId = !TextUtils.isEmpty(adapter.adSourceUnitId)
                ? adapter.adSourceUnitId
                : adapter.adNetworkUnitId;
        this.adSourceUnitId = adapter.adSourceUnitId;
        // Empty strings become null here because putIfNotNull would otherwise send them as "".
        this.adCreativeId = !TextUtils.isEmpty(adapter.adCreativeId) ? adapter.adCreativeId : null;
        this.adImpressionId = !TextUtils.isEmpty(adapter.adImpressionId) ? adapter.adImpressionId : null;
        // For mediated prices the adapter code names the mediation layer; otherwise the mediation
        // is reported as "DRATENO" and any earlier mediation unit ID is cleared.
        if (adapter.getPriceType() == Yodo1MasAdPriceType.Mediation) {
            this.adMediation = adapter.advertCode;
            // adSource is written only in this branch; an empty value is stored as null.
            this.adSource = !TextUtils.isEmpty(adapter.adSource) ? adapter.adSource : null;
            this.adMediationUnitId = adapter.getAdUnitId();
        } else {
            this.adMediation = "DRATENO";
            this.adMediationUnitId = null;
        }
        // Placement is recomputed only when adType is known; an empty value or the literal
        // "default" is replaced by the ad type's default placement, and without an adType the
        // previous placement stays.
        if (adapter.adType != null) {
            this.adPlacement = !TextUtils.isEmpty(adapter.placement) && !"default".equals(adapter.placement)
                    ? adapter.placement
                    : adapter.adType.getDefaultPlacement();
        }
        this.customData = adapter.customData;
        Yodo1Mas.AdType adType = adapter.adType;
        if (adType != null) {
            // revenueReport is refreshed only when adType is known; otherwise it keeps its
            // previous value.
            this.revenueReport = Yodo1MasDataAnalytics.getRevenueReportByAdType(adType);
        }
    }

    /**
     * 上报 adClicked。
     */
    public void trackClick() {
        JSONObject properties = buildBaseProperties();
        // revenueReport is added per event rather than in buildBaseProperties; trackClosed does
        // not send it.
        putIfNotNull(properties, "revenueReport", revenueReport);
        Yodo1MasDataAnalytics.trackEvent("adClicked", properties);
    }

    /**
     * 上报 adClosed，关闭来源为 network。
     */
    public void trackClosed() {
        trackClosed("network");
    }

    /**
     * 上报 adImpression；adClose 为 true 时附带 adClose 字段。
     */
    public void trackImpression(boolean adClose) {
        JSONObject properties = buildBaseProperties();
        putIfNotNull(properties, "revenueReport", revenueReport);
        if (adClose) {
            // When adClose is false the key is left out instead of being sent as false.
            putIfNotNull(properties, "adClose", Boolean.TRUE);
        }
        Yodo1MasDataAnalytics.trackEvent("adImpression", properties);
    }

    /**
     * 上报 adRewardEarned。
     */
    public void trackRewardEarned() {
        JSONObject properties = buildBaseProperties();
        // adComplete is always true for this event.
        putIfNotNull(properties, "adComplete", Boolean.TRUE);
        putIfNotNull(properties, "revenueReport", revenueReport);
        Yodo1MasDataAnalytics.trackEvent("adRewardEarned", properties);
    }

    /**
     * 上报 adShow。
     */
    public void trackShow() {
        JSONObject properties = buildBaseProperties();
        putIfNotNull(properties, "revenueReport", revenueReport);
        Yodo1MasDataAnalytics.trackEvent("adShow", properties);
    }

    /**
     * 上报 adClosed，并允许调用方显式指定关闭来源。
     */
    public void trackClosed(String adCloseSource) {
        // Example: adOpenTime 10000 and a current time of 13500 give 3500 ms; if markAdOpened was
        // never called, the value is 0.
        long viewDurationMs = adOpenTime > 0 ? (System.currentTimeMillis() - adOpenTime) : 0;
        JSONObject properties = buildBaseProperties();
        putIfNotNull(properties, "viewDurationMs", viewDurationMs);
        putIfNotNull(properties, "wasClicked", wasClicked);
        // rewardGranted is sent under the key isRewarded.
        putIfNotNull(properties, "isRewarded", rewardGranted);
        // A null or empty source becomes "network", so trackClosed(), trackClosed(null) and
        // trackClosed("") all report the same source.
        putIfNotNull(properties, "adCloseSource",
                TextUtils.isEmpty(adCloseSource) ? "network" : adCloseSource);
        Yodo1MasDataAnalytics.trackEvent("adClosed", properties);
    }

    /**
     * 重置所有字段。
     */
    public void reset() {
        // Call this between ads, because the markers, the multi-unit metadata and the revenue
        // would otherwise carry over into the next ad's events.
        adType = null;
        adSessionId = null;
        adMediation = null;
        adMediationUnitId = null;
        adNetwork = null;
        adNetworkVersion = null;
        adNetworkName = null;
        adNetworkUnitId = null;
        adSource = null;
        adSourceUnitId = null;
        adCreativeId = null;
        adImpressionId = null;
        adPlacement = null;
        customData = null;
        adResult = null;
        adErrorCode = null;
        adErrorMessage = null;
        revenue = null;
        revenuePrecision = null;
        revenueValid = true;
        currency = null;
        revenueReport = false;
        adOpenTime = 0;
        wasClicked = false;
        rewardGranted = false;
        adMultiUnit = false;
        adRoundId = null;
        adUnitPriority = null;
        adPoolReadyCount = null;
    }
}
