/*
 * Holds static helpers shared by the Aurion11 adapters. They dispatch SDK calls to the main thread
 * and convert the SDK's AdInfo into a Yodo1MasAurion11AdInfo that is copied onto an adapter's
 * revenue fields. Other helpers reset those fields and map SDK enums to the strings used in logs
 * and errors. Adapters call toAdInfo then applyAdInfo on load, show and revenue events, and
 * resetAdInfo when an ad is released.
 */
package com.drateno.mas.mediation.elvelin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvelin.sirius.api.AdImpressionValue;
import com.elvelin.sirius.api.AdInfo;
import com.elvelin.sirius.api.LoadError;
import com.elvelin.sirius.api.ShowError;
import com.elvelin.sirius.api.ValuationMethod;
import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

import java.math.BigDecimal;

final class Yodo1MasAurion11Util {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Yodo1MasAurion11Util() {
    }

    static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this method returns; otherwise
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    static Yodo1MasAurion11AdInfo toAdInfo(String adUnitId, AdInfo adInfo) {
        AdImpressionValue value = adInfo.getAdImpressionValue();
        // With no impression value, revenue stays 0, currency null and precision empty. A value
        // lacking an amount still supplies currency and precision.
        double revenue = 0;
        String currency = null;
        String precision = "";
        if (value != null) {
            BigDecimal impressionValue = value.getValue();
            if (impressionValue != null) {
                revenue = impressionValue.doubleValue();
            }
            currency = value.getCurrency();
            precision = mapPrecision(value.getValuationMethod());
        }
        return new Yodo1MasAurion11AdInfo(
                adUnitId,
                adInfo.getAdCallId(),
                adInfo.getSdkAdapter(),
                adInfo.getAdNetworkName(),
                revenue,
                currency,
                precision
        );
    }

    /**
     * Builds a log string from the three identifiers only, with no revenue amount; a null field
     * prints as the word null.
     */
    static String formatAdImpressionValue(AdInfo adInfo) {
        String adCallId = adInfo.getAdCallId();
        String sdkAdapter = adInfo.getSdkAdapter();
        String adNetworkName = adInfo.getAdNetworkName();
        return "adCallId=" + (adCallId != null ? adCallId : "null")
                + ", sdkAdapter=" + (sdkAdapter != null ? sdkAdapter : "null")
                + ", adNetworkName=" + (adNetworkName != null ? adNetworkName : "null");
    }

    static void applyAdInfo(Yodo1MasAdAdapterBase adapter, Yodo1MasAurion11AdInfo info) {
        adapter.adSource = info.adNetworkName;
        adapter.adSourceUnitId = info.adCallId;
        // Revenue is treated as a per-impression value, so 0.0025 gives an ecpm of 2.5.
        adapter.ecpm = info.revenue * 1000;
        // A null or empty currency keeps the adapter's existing currency instead of clearing it.
        if (!TextUtils.isEmpty(info.currency)) {
            adapter.currency = info.currency;
        }
        // Precision is overwritten on every call, with an empty string when no valuation method
        // was given.
        adapter.revenuePrecision = info.precision;
    }

    static void resetAdInfo(Yodo1MasAdAdapterBase adapter) {
        // Source and source unit id keep their last values; only ecpm, currency and precision are
        // reset.
        adapter.ecpm = 0;
        adapter.updateCurrencyFromAdvertCode();
        adapter.revenuePrecision = "";
    }

    /**
     * Null and unlisted methods both map to the empty string, the same value resetAdInfo stores.
     */
    static String mapPrecision(ValuationMethod valuationMethod) {
        if (valuationMethod == null) {
            return "";
        }
        switch (valuationMethod) {
            case PRECISE:
                return "exact";
            case ESTIMATED:
                return "estimated";
            case PROVIDED:
                return "publisher_defined";
            default:
                return "";
        }
    }

    static String mapLoadError(LoadError loadError) {
        // Any constant not listed maps to Other, and a null argument throws a NullPointerException
        // from the switch.
        switch (loadError) {
            case WRONG_APP_KEY:
                return "WrongAppKey";
            case MISSING_CONFIG:
                return "MissingConfig";
            case MISSING_SELECTORS:
                return "MissingSelectors";
            case MISSING_ADAPTERS:
                return "MissingAdapters";
            case INVALID_AD_UNIT:
                return "InvalidAdUnit";
            case NO_NETWORK:
                return "NoNetwork";
            case NETWORK:
                return "Network";
            case TIMEOUT:
                return "Timeout";
            case INTERRUPTED:
                return "Interrupted";
            case NO_FILL:
                return "NoFill";
            case CONFIG_PARSE_FAILED:
                return "ConfigParseFailed";
            case INVALID_CONFIG:
                return "InvalidConfig";
            case INVALID_HOST_URL:
                return "InvalidHostUrl";
            default:
                return "Other";
        }
    }

    static String mapShowError(ShowError showError) {
        // Only the two listed constants get their own names; every other value maps to Other, and
        // null throws from the switch.
        switch (showError) {
            case AD_NOT_READY:
                return "AdNotReady";
            case AD_EXPIRED:
                return "AdExpired";
            default:
                return "Other";
        }
    }
}
