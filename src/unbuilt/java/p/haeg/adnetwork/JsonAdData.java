/*
 * Extracts creative fields from a JSON ad response, given as a String or a JSONObject. parseData
 * works only while adJson is null. It narrows to the first entry of an "ads" array, sets the data
 * and render types from the format, then fills vastTag, html, creativeId and impressionId. For
 * banners it can also detect a native banner and reparse inline content to detect video. The
 * getters return what parseData stored. clear nulls the JSON and string fields so parsing can run
 * again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAdData extends AdExtractor<Object> {

    /**
     * Null until parsing succeeds, and a non-null value blocks any further parsing. For banners it
     * can end up holding the object parsed from pubContent rather than the ad entry.
     */
    public JSONObject adJson;

    public String creativeId;
    public String impressionId;
    public String html;
    public String vastTag;

    /**
     * Stays UNKNOWN until parseData runs. clear does not reset it.
     */
    public AdDataType dataType = AdDataType.UNKNOWN;
    public final AdSdk sdk;
    public final AdFormat format;
    /**
     * Null unless the format is NATIVE or checkNativeBanner finds a native banner.
     */
    public AdType2 adType = null;
    public AdType3 renderType = AdType3.UNKNOWN;
    public final JsonAdConfig adConfig;

    public JsonAdData(JsonAdConfig adConfig, AdSdk sdk, AdFormat format) {
        this.adConfig = adConfig;
        this.sdk = sdk;
        this.format = format;
    }

    @Override
    public void release() {

    }

    @Override
    public void parseData(WeakReference<Object> adObject) {
        // Parses at most once per clear(), and only when adConfig and its inner config are both
        // present.
        if (adJson == null && adConfig != null && adConfig.getConfig() != null) {
            try {
                if (adObject.get() instanceof String) {
                    adJson = new JSONObject((String) adObject.get());
                    // The first element of an "ads" array replaces the root. An empty array, or a
                    // first element that is not an object, keeps the root. If "ads" is not an
                    // array, the cast throws and the catch below logs it, but adJson has already
                    // been set to the root and parsing continues with it.
                    JSONArray ads = (JSONArray) ActionRunner.getValue(adJson, "ads");
                    if (ads != null && ads.length() > 0) {
                        JSONObject adObj = ads.optJSONObject(0);
                        if (adObj != null) {
                            adJson = adObj;
                        }
                    }
                } else if (adObject.get() instanceof JSONObject) {
                    adJson = (JSONObject) adObject.get();
                    JSONArray ads = (JSONArray) ActionRunner.getValue(adJson, "ads");
                    if (ads != null && ads.length() > 0) {
                        JSONObject adObj = ads.optJSONObject(0);
                        if (adObj != null) {
                            adJson = adObj;
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Still null when the object is neither a String nor a JSONObject, or when the String
            // failed to parse.
            if (adJson == null) return;

            // NATIVE gives NATIVE_AD with JSON data. Every other format gives MRAID data with HTML
            // rendering, which the banner check below can override.
            if (format == AdFormat.NATIVE) {
                adType = AdType2.NATIVE_AD;
                dataType = AdDataType.JSON;
            } else {
                dataType = AdDataType.MRAID;
                renderType = AdType3.HTML;
            }

            vastTag = findAssetValue(adJson);

            // optString returns "" for a missing key, so html is never null here. inlineJson is
            // set only when pubContent is a string starting with "{". A nested object also
            // stringifies to "{…}", but the instanceof check excludes it.
            html = adJson.optString("pubContent");
            String inlineJson = html.startsWith("{") && adJson.opt("pubContent") instanceof String ? html : null;

            // A URL or a JSON payload is not inline HTML
            if (html.startsWith("http") || html.startsWith("{")) {
                html = null;
            }

            // creativeId starts from the top-level "creativeId" ("" when absent). Open Measurement
            // macros can override it.
            parseMetaInfo(adJson.optJSONObject("metaInfo"), adJson.optString("creativeId"));

            // Set to "" when the key is absent.
            impressionId = adJson.optString("impressionId");

            try {
                if (format == AdFormat.BANNER) {
                    // This runs against the ad entry, before adJson may be replaced by its inline
                    // content.
                    checkNativeBanner();
                    if (html != null || inlineJson != null) {
                        try {
                            // Only content that parses as a JSON object replaces adJson. Example:
                            // pubContent "{\"isVideo\":true}" nulls html and sets inlineJson, so
                            // adJson becomes {"isVideo":true} and renderType becomes VIDEO. Any
                            // other non-empty text, including "", fails to parse, is logged, and
                            // adJson keeps the ad entry.
                            adJson = new JSONObject(html != null ? html : inlineJson);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    // A non-boolean "isVideo" makes the cast throw, and the outer catch logs it.
                    Boolean isVideo = (Boolean) ActionRunner.getValue(adJson, "isVideo");
                    if (isVideo != null && isVideo) {
                        renderType = AdType3.VIDEO;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public String getHtml() {
        // The defaulted value is written back to html, so later calls pass the already defaulted
        // string.
        html = AdUtils.INSTANCE.getDefaultHtml(html);
        return html;
    }

    /**
     * Marks the ad as a native banner with JSON data when it has both a passThroughJson object and
     * a non-empty landingPageUrl. Otherwise the types set by parseData stay. A failing cast is
     * logged.
     */
    public final void checkNativeBanner() {
        try {
            JSONObject passThroughJson = (JSONObject) ActionRunner.getValue(adJson, "passThroughJson");
            String landingPageUrl = (String) ActionRunner.getValue(adJson, "landingPageUrl");
            if (passThroughJson != null &&
                    landingPageUrl != null &&
                    !landingPageUrl.isEmpty()) {
                dataType = AdDataType.JSON;
                adType = AdType2.NATIVE_BANNER_AD;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Searches three places in order and returns the first non-blank value, or null: the top-level
     * assetsObject, then pubContent.assetsObject, then the first string of
     * rootContainer.assetValue[0].assetValue. When pubContent is a string rather than an object,
     * only the first place is checked.
     */
    public String findAssetValue(JSONObject ad) {
        if (ad == null) return null;

        String result = parseVastTag(ad.optJSONObject("assetsObject"));
        if (result != null) return result;

        JSONObject pubContent = ad.optJSONObject("pubContent");
        if (pubContent != null) {
            result = parseVastTag(pubContent.optJSONObject("assetsObject"));
            if (result != null) return result;

            JSONObject rootContainer = pubContent.optJSONObject("rootContainer");
            if (rootContainer != null) {
                JSONArray assetValue = rootContainer.optJSONArray("assetValue");
                if (assetValue != null && assetValue.length() > 0) {
                    JSONObject asset = assetValue.optJSONObject(0);
                    if (asset != null) {
                        JSONArray values = asset.optJSONArray("assetValue");
                        if (values != null && values.length() > 0) {
                            // Gives null when the entry is absent. A whitespace-only value is
                            // rejected on the next line.
                            String value = values.optString(0, null);
                            if (value != null && !value.trim().isEmpty()) {
                                return value;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads assetsObject.media.video.vastTag. Returns null if any level is missing or the tag is
     * blank.
     */
    public final String parseVastTag(JSONObject assetsObject) {
        if (assetsObject != null) {
            JSONObject mediaObject = assetsObject.optJSONObject("media");
            if (mediaObject != null) {
                JSONObject videoObject = mediaObject.optJSONObject("video");
                if (videoObject != null) {
                    String vastTag = videoObject.optString("vastTag", null);
                    if (vastTag != null && !vastTag.trim().isEmpty()) {
                        return vastTag;
                    }
                }
            }
        }
        return null;
    }

    /**
     * creativeId first takes the given id. It is then replaced by metaInfo.omsdkInfo.macros
     * "#CREATIVE_ID", or else "$CREATIVE_ID". Example: macros {"$CREATIVE_ID":"c9"} with a given
     * id "x" gives "c9". A missing level, or empty values for both macros, keeps "x".
     */
    public final void parseMetaInfo(JSONObject metaInfo, String adConfigCreativeId) {
        try {
            creativeId = adConfigCreativeId;
            if (metaInfo == null) return;
            JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
            if (omsdkInfo == null) return;
            JSONObject macros = omsdkInfo.optJSONObject("macros");
            if (macros == null) return;
            String omId = macros.optString("#CREATIVE_ID");
            if (TextUtils.isEmpty(omId)) {
                omId = macros.optString("$CREATIVE_ID");
                if (TextUtils.isEmpty(omId)) return;
            }
            creativeId = omId;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public AdDataType getDataType() {
        return dataType;
    }

    @Override
    public AdType3 getRenderType() {
        return renderType;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public AdType2 getAdType() {
        return adType;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public String getVastTag() {
        return vastTag;
    }

    /**
     * dataType, adType and renderType keep their values.
     */
    @Override
    public void clear() {
        adJson = null;
        impressionId = null;
        creativeId = null;
        html = null;
        vastTag = null;
    }
}
