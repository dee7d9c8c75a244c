/*
 * Collects the outcome of one ad request in public fields, along with per-mediation and
 * per-waterfall results, and serialises it into a tracking JSON object with toTrackJson. Callers
 * fill the fields and the two collections directly. toTrackJson copies the top-level fields, then
 * builds one object per mediationList value and one per waterfallList item, each tagged with the
 * shared adSessionId. Every error message it writes goes through truncateToMaxBytes, which caps it
 * at 255 UTF-8 bytes without splitting a character.
 */
package com.drateno.mas.analytics.model;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.utils.Yodo1MasNetworkNameUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1MasAdRequestTrackData {

    private static final String TAG = Yodo1MasAdRequestTrackData.class.getSimpleName();

    private static final int MAX_ERROR_MESSAGE_BYTES = 255;

    /**
     * Returns null or empty input unchanged. Otherwise it encodes to UTF-8, returns the original
     * string when it already fits, or decodes a prefix of at most maxBytes bytes.
     */
    private static String truncateToMaxBytes(String message, int maxBytes) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        try {
            byte[] utf8Bytes = message.getBytes(StandardCharsets.UTF_8);
            if (utf8Bytes.length <= maxBytes) {
                return message;
            }
            // Step back over continuation bytes and a dangling lead byte so no character is cut in half
            int end = maxBytes;
            // Example with maxBytes 255: 253 ASCII bytes followed by a three-byte character at
            // indices 253 to 255 gives end 255. Byte 254 is a continuation byte, so end drops to
            // 254; byte 253 is the lead byte, so the loop stops. The check below drops that lead
            // byte too, leaving 253 ASCII characters.
            while (end > 0 && (utf8Bytes[end - 1] & 0xC0) == 0x80) {
                end--;
            }
            // This also drops a two-byte character that ends exactly at the limit, because after
            // the loop its lead byte sits just before end; only the whole characters before it are
            // kept.
            if (end > 0 && (utf8Bytes[end - 1] & 0xC0) == 0xC0) {
                end--;
            }
            return new String(utf8Bytes, 0, end, StandardCharsets.UTF_8);
        } catch (OutOfMemoryError oom) {
            // The fallback cuts by UTF-16 char count instead of bytes, so with non-ASCII text the
            // result can exceed maxBytes.
            return message.substring(0, Math.min(message.length(), maxBytes));
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "truncateToMaxBytes error: " + e.getMessage());
            return message.substring(0, Math.min(message.length(), maxBytes));
        }
    }

    public long startTime;
    public long adDuration;
    public boolean adMultiUnit;
    public Yodo1Mas.AdType adType;
    public Yodo1MasDataAnalytics.AdResult adResult;
    public String adErrorCode;
    public String adRoundId;
    public String adErrorMessage;
    public String adSessionId;
    public String adCurrentSource;
    public Integer adUnitPriority;
    public String adSourceUnitId;
    public String adNetworkUnitId;
    public String adCreativeId;
    public String adCurrentMediation;
    public String adMediationUnitId;
    public String adNetworkName;

    /**
     * Defaults to unknown so that the key is present even when no caller sets it.
     */
    public String networkConnectivity = "unknown";

    /**
     * toTrackJson never writes the map's key, only its values, and because this is a HashMap the
     * order of the mediations array is not defined.
     */
    public Map<String, Yodo1MasMediationInfo> mediationList = new HashMap<>();
    public List<Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo> waterfallList = new ArrayList<>();

    public static class Yodo1MasMediationInfo {
        public String name;
        public String adResult;
        public String unitId;
        public long duration;
        public String errorCode;
        public String errorMessage;
        public Integer adUnitPriority;
        public String adQualityResult = "";

        public Yodo1MasMediationInfo() {
        }

        /**
         * A null resultInfo leaves every field at its default. adUnitPriority is never copied
         * here, so it stays null unless a caller sets it, and a null quality result becomes an
         * empty string.
         */
        public Yodo1MasMediationInfo(Yodo1MasAdRequestResultInfo resultInfo) {
            if (resultInfo != null) {
                this.name = resultInfo.mediationName;
                this.adResult = resultInfo.adResult;
                this.unitId = resultInfo.mediationUnitId;
                this.duration = resultInfo.adDuration;
                this.errorCode = resultInfo.adErrorCode;
                this.errorMessage = resultInfo.adErrorMessage;
                this.adQualityResult = resultInfo.adQualityResult != null ? resultInfo.adQualityResult : "";
            }
        }
    }

    public JSONObject toTrackJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adDuration", adDuration);
            // A null adType or adResult throws here; the catch below logs it, and the returned
            // object then holds only adDuration.
            jsonObject.put("adType", adType.getName());
            jsonObject.put("adResult", adResult.name);
            // With org.json, putting a null value removes the key, so null string fields are left
            // out rather than written as null.
            jsonObject.put("adErrorCode", adErrorCode);
            jsonObject.put("adErrorMessage", truncateToMaxBytes(adErrorMessage, MAX_ERROR_MESSAGE_BYTES));
            jsonObject.put("adSource", adCurrentSource);
            jsonObject.put("adNetworkName", Yodo1MasNetworkNameUtils.getNetworkName(adCurrentSource));
            jsonObject.put("adSourceUnitId", adSourceUnitId);
            jsonObject.put("adNetworkUnitId", adNetworkUnitId);
            // Unlike the other fields, a missing creative id is written as an empty string, so
            // this key is always present.
            jsonObject.put("adCreativeId", adCreativeId != null ? adCreativeId : "");
            jsonObject.put("adMediation", adCurrentMediation);
            jsonObject.put("adMediationUnitId", adMediationUnitId);
            jsonObject.put("adSessionId", adSessionId);
            jsonObject.put("networkConnectivity", networkConnectivity);
            jsonObject.put("adMultiUnit", adMultiUnit);
            if (adRoundId != null) {
                jsonObject.put("adRoundId", adRoundId);
            }
            if (adUnitPriority != null) {
                jsonObject.put("adUnitPriority", adUnitPriority);
            }
            JSONArray mediationArray = new JSONArray();
            for (Map.Entry<String, Yodo1MasMediationInfo> setEntry : mediationList.entrySet()) {
                Yodo1MasMediationInfo adMediationInfo = setEntry.getValue();
                JSONObject object = new JSONObject();
                object.put("adSessionId", adSessionId);
                object.put("adMediation", adMediationInfo.name);
                object.put("adResult", adMediationInfo.adResult);
                if (!TextUtils.isEmpty(adMediationInfo.unitId)) {
                    object.put("adUnitId", adMediationInfo.unitId);
                }
                object.put("duration", adMediationInfo.duration);
                if (adMediationInfo.adUnitPriority != null) {
                    object.put("adUnitPriority", adMediationInfo.adUnitPriority);
                }
                if (!TextUtils.isEmpty(adMediationInfo.adQualityResult)) {
                    object.put("adQualityResult", adMediationInfo.adQualityResult);
                }
                // Error details are left out for the DRATENO mediation entry.
                if (!TextUtils.equals(adMediationInfo.name, "DRATENO")) {
                    // A blocked quality result suppresses the error code but not the error
                    // message.
                    if (!"blocked".equals(adMediationInfo.adQualityResult) && !TextUtils.isEmpty(adMediationInfo.errorCode)) {
                        object.put("adErrorCode", adMediationInfo.errorCode);
                    }
                    if (!TextUtils.isEmpty(adMediationInfo.errorMessage)) {
                        object.put("adErrorMessage", truncateToMaxBytes(adMediationInfo.errorMessage, MAX_ERROR_MESSAGE_BYTES));
                    }
                }
                mediationArray.put(object);
            }
            // The mediations array is always written, even when empty, while waterfalls below is
            // added only when it has at least one item.
            jsonObject.put("mediations", mediationArray);

            JSONArray waterfallArray = new JSONArray();
            if (waterfallList != null) {
                for (Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo item : waterfallList) {
                    JSONObject waterfallObject = new JSONObject();
                    waterfallObject.put("adSessionId", adSessionId);
                    waterfallObject.put("adNetwork", item.adNetwork);
                    waterfallObject.put("adMediation", item.mediation);
                    waterfallObject.put("duration", item.duration);
                    waterfallObject.put("adResult", item.result);
                    waterfallObject.put("adUnitId", item.placement_id);
                    if (!TextUtils.isEmpty(item.errorCode)) {
                        waterfallObject.put("adErrorCode", item.errorCode);
                    }
                    if (!TextUtils.isEmpty(item.errorMessage)) {
                        waterfallObject.put("adErrorMessage", truncateToMaxBytes(item.errorMessage, MAX_ERROR_MESSAGE_BYTES));
                    }
                    waterfallArray.put(waterfallObject);
                }
            }
            if (waterfallArray.length() > 0) {
                jsonObject.put("waterfalls", waterfallArray);
            }
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, e.getMessage());
        }
        return jsonObject;
    }

}
