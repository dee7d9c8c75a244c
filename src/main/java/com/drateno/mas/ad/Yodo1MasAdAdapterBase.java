/*
 * Holds the per-ad state that an ad-network adapter reports through, and turns the adapter's
 * callbacks into lifecycle analytics. The adapter fills unitId, adType, advertCode, ecpm and
 * adSource, then calls the callback methods; most of them copy these fields into the shared
 * lifecycleProperties object before tracking a show, impression, click, reward or close event. The
 * price type, derived from the placement attached to unitId, decides which eCPM is used, the
 * revenue precision label, and whether the network name is read from adSource. callbackPayRevenue
 * computes the revenue, checks it, and forwards it to lifecycle tracking and to Sabre. Three
 * private flags coordinate a synthetic sdk_reclaim close with any later real close, so that a late
 * network close is reported once as network_late.
 */
package com.drateno.mas.ad;

import android.text.TextUtils;

import cn.thinkinganalyticsclone.android.crash.NativeHandler;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasCommon;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasAdLifecycleProperties;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.Yodo1SabreReflector;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdUtil;
import com.drateno.mas.utils.Yodo1MasNetworkNameUtils;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1MasAdAdapterBase {

    /**
     * Uses the runtime subclass name, so log lines identify the concrete adapter rather than this
     * base class.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * One instance lives for the whole life of the adapter; callbackClose and some error paths
     * reset it, so each show cycle reuses it.
     */
    public final Yodo1MasAdLifecycleProperties lifecycleProperties = new Yodo1MasAdLifecycleProperties();

    public Yodo1Mas.AdType adType;
    public String placement;
    public String adSourceUnitId;
    public String adSessionId;
    public String adImpressionId;
    public String adNetworkUnitId;
    public boolean isMax;
    public Yodo1MasAdRequestResultInfo adRequestResult;
    /**
     * When this is null, getPriceType returns None and the id accessors return null; its object
     * field is what decides the price type.
     */
    public Yodo1MasAdapterBase.AdId unitId;

    public String advertCode;
    public String mediationVersion;
    public String sdkVersion;
    public String adSource;
    public double ecpm;
    public String customData;
    public String adQualityResult = "";
    public String revenuePrecision;
    public String adCreativeId;
    public String networkName;

    public static final String AD_QUALITY_RESULT_ANALYZED = "analyzed";
    public static final String AD_QUALITY_RESULT_BLOCKED = "blocked";
    public static final String AD_QUALITY_RESULT_TIMEOUT = "timeout";

    public static final String CLOSE_SOURCE_NETWORK = "network";
    public static final String CLOSE_SOURCE_NETWORK_LATE = "network_late";
    public static final String CLOSE_SOURCE_SDK_RECLAIM = "sdk_reclaim";

    /**
     * Matching is exact and case-sensitive, so "huawei" maps to CNY while "Huawei" maps to USD.
     */
    private static final Set<String> MAINLAND_CHINA_ADVERT_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "233",
            "4399",
            "4399mob",
            "csj",
            "honor",
            "huawei",
            "oppo",
            "uc",
            "vivo",
            "xiaomi",
            "douyingame",
            "tencent"
    )));

    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_CNY = "CNY";

    /**
     * Stays USD until updateCurrencyFromAdvertCode is called.
     */
    public String currency = CURRENCY_USD;
    /**
     * Written only by callbackPayRevenue; callbackError and callbackClose reset it to 0.
     */
    private double revenue;

    public Yodo1MasAdAdapterBase() {
    }

    /**
     * Returns None without a unitId and Mediation when unitId carries no Yodo1MasNetworkPlacement.
     * Otherwise it maps price_type by exact string match, and any other string stays None.
     */
    public Yodo1MasAdPriceType getPriceType() {
        Yodo1MasAdPriceType priceType = Yodo1MasAdPriceType.None;
        if (unitId != null) {
            if (unitId.object != null && unitId.object instanceof Yodo1MasNetworkPlacement) {
                Yodo1MasNetworkPlacement networkPlacement = (Yodo1MasNetworkPlacement) unitId.object;
                if (networkPlacement.price_type.equals("auto")) {
                    priceType = Yodo1MasAdPriceType.Auto;
                } else if (networkPlacement.price_type.equals("manual")) {
                    priceType = Yodo1MasAdPriceType.Manual;
                } else if (networkPlacement.price_type.equals("bidding")) {
                    priceType = Yodo1MasAdPriceType.Bidding;
                } else if (networkPlacement.price_type.equals("client bidding")) {
                    priceType = Yodo1MasAdPriceType.ClientBidding;
                }
            } else {
                priceType = Yodo1MasAdPriceType.Mediation;
            }
        }
        return priceType;
    }

    /**
     * When unitId is null, the lookup is made with a null network name, and what it returns is up
     * to the helper.
     */
    public Yodo1MasAdapterBase getNetworkAdapter() {
        return Yodo1MasHelper.getInstance().getAdapter(unitId != null ? unitId.networkName : null);
    }

    public String getAdUnitId() {
        return unitId != null ? unitId.adId : null;
    }

    public String getBusinessId() { return unitId != null ? unitId.businessId : null; }

    public String getAppKey() {
        return unitId != null ? unitId.appKey : null;
    }

    public String getAppId() {
        return unitId != null ? unitId.appId : null;
    }

    /**
     * For Mediation units this overwrites the networkName field from adSource on every call. For
     * other units it returns whatever value was last stored.
     */
    public String getNetworkName() {
        if (getPriceType() == Yodo1MasAdPriceType.Mediation) {
            networkName = Yodo1MasNetworkNameUtils.getNetworkName(adSource);
        }
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Also stores the label in the field. None and Mediation units keep their previous value, so a
     * label set by a mediation adapter survives unless advertCode is "drateno".
     */
    public String getRevenuePrecision() {
        Yodo1MasAdPriceType priceType = getPriceType();
        if (priceType == Yodo1MasAdPriceType.Manual) {
            revenuePrecision = "publisher_defined";
        } else if (priceType == Yodo1MasAdPriceType.Bidding || priceType == Yodo1MasAdPriceType.ClientBidding) {
            revenuePrecision = "exact";
        } else if (priceType == Yodo1MasAdPriceType.Auto) {
            revenuePrecision = "estimated";
        }

        // For "drateno" the precision is always blanked. applyRevenueValidity then zeroes any
        // revenue of 1.0 or more.
        if (TextUtils.equals(advertCode, "drateno")) {
            revenuePrecision = "";
        }
        return revenuePrecision;
    }

    /**
     * Only Manual units use the configured placement price; every other type uses the ecpm field.
     * For example, with a placement price of 2.5 and ecpm 4.0, a Manual unit yields 2.5 and a
     * Bidding unit yields 4.0.
     */
    public double getEcpm() {
        double unitPrice = 0.0;

        if (unitId != null && unitId.object != null && unitId.object instanceof Yodo1MasNetworkPlacement) {
            Yodo1MasNetworkPlacement networkPlacement = (Yodo1MasNetworkPlacement) unitId.object;
            unitPrice = networkPlacement.price;
        }

        Yodo1MasAdPriceType priceType = getPriceType();
        if (priceType != Yodo1MasAdPriceType.Manual) {
            unitPrice = ecpm;
        }
        return unitPrice;
    }

    /**
     * True for client bidding, or for a Mediation-type unit whose advertCode equals the APPLOVIN
     * code.
     */
    public boolean isBidder() {
        return isClientBidding() || (getPriceType() == Yodo1MasAdPriceType.Mediation && TextUtils.equals(advertCode, Yodo1MasCommon.APPLOVIN_MEDIATION_ADVERT_CODE));
    }

    public boolean isClientBidding() {
        return getPriceType() == Yodo1MasAdPriceType.ClientBidding;
    }

    /**
     * Returns false when no adapter is registered for the unit's network.
     */
    public boolean isNetworkInited() {
        Yodo1MasAdapterBase adapterBase = getNetworkAdapter();
        if (adapterBase != null) {
            return adapterBase.isInitSDK();
        }
        return false;
    }

    public boolean isNetworkInitCompleted() {
        Yodo1MasAdapterBase adapterBase = getNetworkAdapter();
        if (adapterBase != null) {
            return adapterBase.isSdkInitCompleted();
        }
        return false;
    }

    /**
     * With no adapter found, the listener is told false at once, on the caller's thread; otherwise
     * its timing is left to the adapter.
     */
    public void waitForNetworkInit(Yodo1MasAdapterBase.InitCompletionListener listener) {
        Yodo1MasAdapterBase adapterBase = getNetworkAdapter();
        if (adapterBase != null) {
            adapterBase.registerInitCompletionListener(listener);
        } else {
            listener.onInitCompleted(false);
        }
    }

    public void callbackLoad() {
        callbackLoad(null);
    }

    /**
     * Starts a fresh cycle by clearing both close flags, so a reclaimed or late close from the
     * previous ad no longer blocks an open or close for this one.
     */
    public void callbackLoad(Yodo1MasAdRequestResultInfo resultInfo) {
        reclaimedClosePending = false;
        lateCloseEmitted = false;
    }

    /**
     * Always clears the per-impression fields and revenue first. Code -600202 resets the lifecycle
     * data. Code -600201 records a failed show: it syncs, sets FAIL, copies the error code and
     * message only when they are non-empty, then tracks a show and a non-closing impression. Any
     * other code only clears the fields.
     */
    private void callbackError(Yodo1MasError error, String errorCode, String errorMessage, Yodo1MasAdRequestResultInfo resultInfo) {
        adSource = "";
        adSourceUnitId = "";
        adCreativeId = "";
        adImpressionId = "";
        revenue = 0.0;

        if (error.getCode() == -600202) {
            lifecycleProperties.reset();

        } else if (error.getCode() == -600201) {
            lifecycleProperties.syncFromAdapter(this);
            lifecycleProperties.setAdResult(Yodo1MasDataAnalytics.AdResult.FAIL.name);
            if (!TextUtils.isEmpty(errorCode)) {
                lifecycleProperties.setAdErrorCode(errorCode);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                lifecycleProperties.setAdErrorMessage(errorMessage);
            }
            lifecycleProperties.trackShow();
            lifecycleProperties.trackImpression(false);
        }
    }

    public void callbackError(Yodo1MasError error, int errorCode, String errorMessage) {
        callbackError(error, errorCode, errorMessage, null);
    }

    public void callbackError(Yodo1MasError error, String errorCode, String errorMessage) {
        callbackError(error, errorCode, errorMessage, null);
    }

    public void callbackError(Yodo1MasError error, int errorCode, String errorMessage, Yodo1MasAdRequestResultInfo adRequestResultInfo) {
        // The int code is stored as text, so 3 becomes "3".
        callbackError(error, "" + errorCode, errorMessage, adRequestResultInfo);
    }

    /**
     * A late open is dropped while a reclaimed close is pending, so it cannot start a cycle that
     * has already been closed on the adapter's behalf.
     */
    public void callbackOpen() {
        if (reclaimedClosePending) {
            Yodo1MasLog.d(TAG, "late open ignored — close already reclaimed (unit=" + getAdUnitId() + ")");
            return;
        }
        lateCloseEmitted = false;
        // The opened mark is what emitSdkReclaimCloseIfNeeded checks before it emits a synthetic
        // close.
        lifecycleProperties.markAdOpened();
        lifecycleProperties.setAdResult(Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        boolean shouldTrackAdShow = shouldTrackShowOnOpen();
        // A show is tracked here only for full-screen formats whose advertCode reports revenue
        // before the show; callbackPayRevenue covers every other case.
        if (shouldTrackAdShow) {
            lifecycleProperties.syncFromAdapter(this);
            lifecycleProperties.trackShow();
        }
    }

    public void callbackEarned() {
        // The grant is marked before the sync, so the snapshot already contains it when the reward
        // is tracked.
        lifecycleProperties.markRewardGranted();
        lifecycleProperties.syncFromAdapter(this);
        lifecycleProperties.trackRewardEarned();
    }

    public void callbackClick() {
        // Syncs before marking the click, so the click flag is set on top of fresh adapter data
        // and is not overwritten by the sync.
        lifecycleProperties.syncFromAdapter(this);
        lifecycleProperties.markClicked();
        lifecycleProperties.trackClick();
    }

    public void callbackClose() {
        lifecycleProperties.syncFromAdapter(this);
        // Banner and native never emit an impression or close here; callbackPayRevenue tracks
        // their impression instead.
        boolean isInterOrReward = (adType != Yodo1Mas.AdType.Banner && adType != Yodo1Mas.AdType.Native);
        // After a synthetic close, the real close is paired as network_late, and the flags switch
        // so that a further close adds nothing.
        if (isInterOrReward && reclaimedClosePending) {
            // 晚到的真实 close：补齐配对，closeSource 为 network_late
            lifecycleProperties.trackImpression(true);
            lifecycleProperties.trackClosed("network_late");
            reclaimedClosePending = false;
            lateCloseEmitted = true;
        } else if (isInterOrReward && !multiUnitCloseSuppressed && !lateCloseEmitted) {
            lifecycleProperties.trackImpression(true);
            lifecycleProperties.trackClosed(adCloseSource);
        }
        // Clear per-lifecycle adapter state so stale values from this cycle do not leak
        // into the next cycle
        adSource = "";
        adSourceUnitId = "";
        adCreativeId = "";
        adImpressionId = "";
        revenue = 0.0;
        // The close source and suppression are reset here, so an sdk_reclaim or custom source set
        // for this cycle does not carry into the next one.
        adCloseSource = CLOSE_SOURCE_NETWORK;
        multiUnitCloseSuppressed = false;
        lifecycleProperties.reset();
    }

    public void setAdCloseSource(String closeSource) {
        // Null or empty input falls back to "network".
        adCloseSource = TextUtils.isEmpty(closeSource) ? CLOSE_SOURCE_NETWORK : closeSource;
    }

    public void updateCurrencyFromAdvertCode() {
        currency = currencyForAdvertCode(advertCode);
    }

    /**
     * Null or empty codes give USD; only listed codes give CNY.
     */
    public static String currencyForAdvertCode(String advertCode) {
        if (!TextUtils.isEmpty(advertCode) && MAINLAND_CHINA_ADVERT_CODES.contains(advertCode)) {
            return CURRENCY_CNY;
        }
        return CURRENCY_USD;
    }

    public void callbackPayRevenue() {
        // Converts per-mille eCPM into per-impression revenue, rounded to 8 places; for example,
        // ecpm 2.5 gives 0.0025.
        revenue = decimalNumber(getEcpm() / 1000.0);
        // The precision must be resolved before applyRevenueValidity, because an empty precision
        // makes revenue of 1.0 or more invalid.
        revenuePrecision = getRevenuePrecision();
        applyRevenueValidity();

        String appToken = Yodo1MasSettingConfigUtil.getToken(Yodo1MasHelper.getInstance().getApplication());
        // The already-checked revenue is passed with the app token through the native call, and
        // its result is rounded again to 8 places.
        revenue = decimalNumber(NativeHandler.getInstance().yodo1MasBinarcyTokenVerify(appToken, revenue));

        // Resolve networkName before syncing it into lifecycleProperties
        networkName = getNetworkName();
        lifecycleProperties.syncFromAdapter(this);
        lifecycleProperties.setRevenue(revenue);
        lifecycleProperties.setRevenuePrecision(revenuePrecision);
        lifecycleProperties.setCurrency(currency);
        // Exactly one of this check and shouldTrackShowOnOpen holds for any adType and advertCode,
        // so each cycle tracks the show in one of the two places.
        if (shouldTrackShowOnPayRevenue()) {
            lifecycleProperties.trackShow();
        }
        // Banner and native formats get their impression here because callbackClose never emits
        // one for them.
        if (isBannerOrNativeFormat()) {
            lifecycleProperties.trackImpression(false);
        }
        trackAdRevenueToSabre();
    }

    /**
     * Calls the getters rather than reading the fields, so building the value may also refresh the
     * stored precision and network name.
     */
    public Yodo1MasAdValue adValue() {
        Yodo1MasAdValue adValue = new Yodo1MasAdValue();
        adValue.setCurrency(currency);
        adValue.setRevenue(revenue);
        adValue.setRevenuePrecision(getRevenuePrecision());
        adValue.setNetworkName(getNetworkName());
        return adValue;
    }

    public void applyNetworkCreativeId(String creativeId) {
        // Null becomes an empty string; the value is mirrored into adRequestResult when one is
        // attached.
        adCreativeId = creativeId != null ? creativeId : "";
        if (adRequestResult != null) {
            adRequestResult.adCreativeId = adCreativeId;
        }
    }

    public void attachMultiUnitMetadata(int unitPriority, int poolReadyCount, String roundId) {
        // Clears suppression and the close source, so a unit reused in a new multi-unit round
        // closes normally unless it is reclaimed again.
        multiUnitCloseSuppressed = false;
        adCloseSource = CLOSE_SOURCE_NETWORK;
        lifecycleProperties.attachMultiUnitMetadata(unitPriority, poolReadyCount, roundId);
    }

    /**
     * 通知本次竞价胜出。
     */
    public void notifyWin(Double price, String winningNetworkName) {
        // default no-op
    }

    /**
     * 通知本次竞价失败。
     *
     * @param winnerPrice        赢单价格
     * @param winnerNetworkName  赢单来源网络名
     * @param lossReason         输单原因码
     */
    public void notifyLoss(Double winnerPrice, String winnerNetworkName, int lossReason) {
        // default no-op
    }

    /**
     * Read by callbackClose on the normal path; set it through setAdCloseSource to get the
     * empty-value fallback.
     */
    public String adCloseSource = CLOSE_SOURCE_NETWORK;

    /**
     * Set once a synthetic sdk_reclaim close has been emitted. While true, a late
     * open is ignored and the next callbackClose() reports the close as
     * network_late. Reset by that close and by callbackLoad().
     */
    private boolean reclaimedClosePending;

    /**
     * When true, callbackClose() skips the trackImpression + trackClosed
     * emission. Set by emitSdkReclaimCloseIfNeeded(); reset by callbackClose()
     * and by every attachMultiUnitMetadata() call.
     */
    private boolean multiUnitCloseSuppressed;

    /**
     * True once callbackClose() has emitted the paired impression/closed with
     * closeSource=network_late, preventing a duplicate emission on a further
     * close. Reset by callbackOpen() and callbackLoad().
     */
    private boolean lateCloseEmitted;

    public boolean isMultiUnitCloseSuppressed() {
        return multiUnitCloseSuppressed;
    }

    /**
     * Final so subclasses cannot change how a pending reclaimed close is reported.
     */
    public final boolean isAwaitingLateClose() {
        return reclaimedClosePending;
    }

    /**
     * Emit a synthetic close (closeSource=sdk_reclaim) when callbackClose() cannot be
     * trusted to fire.
     * <p>
     * Always marks the multi-unit close as suppressed. A subsequent callbackClose()
     * will emit the paired impression + trackClosed with closeSource=network_late.
     * <p>
     * Nothing is emitted:
     * <ul>
     *   <li>when no open has been observed for this cycle;</li>
     *   <li>when the cycle was already settled (close already suppressed).</li>
     * </ul>
     *
     * @return {@code true} if the close was emitted, {@code false} otherwise.
     */
    public boolean emitSdkReclaimCloseIfNeeded() {
        boolean opened = lifecycleProperties.hasOpened();
        boolean wasSuppressed = multiUnitCloseSuppressed;
        // Suppression is set before the checks, so even a call that emits nothing blocks the next
        // normal close. For example, with no open observed this returns false, and a later
        // callbackClose tracks nothing for that cycle.
        multiUnitCloseSuppressed = true;

        if (!opened) {
            Yodo1MasLog.d("Yodo1MasAdAdapterBase", "close-missing not emitted — no open observed (unit="
                    + getAdUnitId() + " session=" + (adSessionId != null ? adSessionId : "-") + ")");
            return false;
        }
        if (wasSuppressed) {
            Yodo1MasLog.d("Yodo1MasAdAdapterBase", "close-missing not emitted — cycle already settled (unit="
                    + getAdUnitId() + " session=" + (adSessionId != null ? adSessionId : "-") + ")");
            return false;
        }

        // Snapshot the current adapter state into lifecycle properties before tracking the close.
        lifecycleProperties.syncFromAdapter(this);
        lifecycleProperties.trackClosed(CLOSE_SOURCE_SDK_RECLAIM);
        // Set only after the synthetic close is tracked; it makes the next callbackClose report
        // network_late and makes callbackOpen ignore late opens.
        reclaimedClosePending = true;
        return true;
    }

    public void destroy() {
    }

    private void applyRevenueValidity() {
        // Negative revenue is always invalid; revenue of 1.0 or more is invalid only when the
        // precision is empty. For example, 1.2 with "exact" is kept, 1.2 with "" becomes 0, and
        // 0.5 with "" is kept.
        boolean invalid = revenue < 0 || (revenue >= 1.0 && TextUtils.isEmpty(revenuePrecision));
        if (invalid) {
            Yodo1MasLog.d(TAG, "Invalid revenue sanitized to 0, revenue=" + revenue + ", precision=" + revenuePrecision);
            revenue = 0.0;
            lifecycleProperties.setRevenueValid(false);
            return;
        }
        lifecycleProperties.setRevenueValid(true);
    }

    private double decimalNumber(double doubleNumber) {
        // BigDecimal.valueOf works on the double's decimal string, so HALF_UP rounding applies to
        // the printed digits; for example, 0.000000125 becomes 0.00000013.
        return BigDecimal.valueOf(doubleNumber).setScale(8, RoundingMode.HALF_UP).doubleValue();
    }

    private boolean isBannerOrNativeFormat() {
        return adType == Yodo1Mas.AdType.Banner || adType == Yodo1Mas.AdType.Native;
    }

    private boolean shouldTrackShowOnOpen() {
        // Full-screen formats whose advertCode reports revenue before the show are the only case
        // that tracks the show on open.
        return !isBannerOrNativeFormat()
                && Yodo1MasAdUtil.shouldCallbackPayRevenueBeforeShow(advertCode);
    }

    private boolean shouldTrackShowOnPayRevenue() {
        return isBannerOrNativeFormat()
                || !Yodo1MasAdUtil.shouldCallbackPayRevenueBeforeShow(advertCode);
    }

    private void trackAdRevenueToSabre() {
        // Without an adType no revenue event is sent, because adType is a required key below.
        if (adType == null) {
            Yodo1MasLog.d(TAG, "trackAdRevenueToSabre: adType is null");
            return;
        }
        JSONObject adRevenueContent = new JSONObject();
        try {
            adRevenueContent.put("adType", adType.getName());
            adRevenueContent.put("revenue", revenue);
            adRevenueContent.put("currency", currency);
            adRevenueContent.put("networkName", getNetworkName());
            adRevenueContent.put("adNetworkName", getNetworkName());
            adRevenueContent.put("adNetwork", advertCode);
            adRevenueContent.put("adNetworkVersion", sdkVersion);
            adRevenueContent.put("adNetworkUnitId", adNetworkUnitId);

            // adSource is sent only for Mediation units, and as an empty string when unset.
            if (getPriceType() == Yodo1MasAdPriceType.Mediation) {
                adRevenueContent.put("adSource", !TextUtils.isEmpty(adSource) ? adSource : "");
            }
            adRevenueContent.put("adSourceUnitId", adSourceUnitId);
            adRevenueContent.put("revenuePrecision", revenuePrecision);
            // The multi-unit keys are added only when the lifecycle is marked multi-unit, and each
            // optional value only when it is present.
            if (lifecycleProperties.isAdMultiUnit()) {
                adRevenueContent.put("adMultiUnit", true);
                String adRoundId = lifecycleProperties.getAdRoundId();
                if (adRoundId != null) {
                    adRevenueContent.put("adRoundId", adRoundId);
                }
                Integer adUnitPriority = lifecycleProperties.getAdUnitPriority();
                if (adUnitPriority != null) {
                    adRevenueContent.put("adUnitPriority", adUnitPriority);
                }
                Integer adPoolReadyCount = lifecycleProperties.getAdPoolReadyCount();
                if (adPoolReadyCount != null) {
                    adRevenueContent.put("adPoolReadyCount", adPoolReadyCount);
                }
            }
        } catch (JSONException e) {
            Yodo1MasLog.e(TAG, "trackAdRevenueToSabre build json error: " + e.getMessage());
            return;
        }

        // The values are read back from the JSON so the checks see what will actually be sent; a
        // null value put into a JSONObject removes the key, so the null defaults apply.
        double revenue = adRevenueContent.optDouble("revenue", 0);
        String adType = adRevenueContent.optString("adType", null);
        String currency = adRevenueContent.optString("currency", null);
        String networkName = adRevenueContent.optString("networkName", null);
        String adNetworkName = adRevenueContent.optString("adNetworkName", null);

        // Zero revenue, including revenue zeroed by applyRevenueValidity, or any missing required
        // value means nothing is sent to Sabre.
        if (revenue == 0 || TextUtils.isEmpty(adType) || TextUtils.isEmpty(currency)
                || TextUtils.isEmpty(networkName) || TextUtils.isEmpty(adNetworkName)) {
            return;
        }

        Yodo1SabreReflector.getInstance().trackAdRevenue(adRevenueContent);
    }
}
