/*
 * Holds the mutable state of one ad request and impression: identifiers, ad formats, the adapter
 * and mediation SDKs, creative markup and content, tracking URLs, header-bidding values and block
 * results. It turns that state into event parameter bundles. Account and device values come from
 * the RemoteConfig and AppSettings singletons through loadConfig, which most constructors and
 * reload call, so they reflect whatever those singletons hold at that moment. buildBaseParams
 * produces the core bundle and embeds toJson as "meta". buildParams and the event-specific
 * builders start from that bundle and then add, override or remove keys. copy gives callers an
 * independent instance whose JSON objects, URL set and block decision are duplicated rather than
 * shared.
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloneable is what lets copy use Object.clone for the shallow field copy before it replaces the
 * mutable members with copies.
 */
public class AdRequestData implements Cloneable {
    /**
     * Starts as UNKNOWN and changes only through setAdDataType; none of the builders in this class
     * read it.
     */
    public transient AdDataType dataType = AdDataType.UNKNOWN;
    public transient boolean ready = false;
    public String creativeId;
    public String queryId;
    public String adUnitId;
    /**
     * Final, so it is fixed at construction. A clone made by copy keeps the same value, while the
     * single-argument copy constructor draws a new random UUID.
     */
    public final UUID impressionId;
    public AdFormat adFormat;
    public AdFormat primaryAdFormat;
    public AdFormatConfig formatConfig;
    public AdSdk adapterSdk;
    public AdSdk mediationSdk;
    public String tag;
    public String html;
    public Integer width;
    public Integer height;
    public JSONObject content;
    public String apiKey;
    public String cdn;
    public Long bidTimestamp;
    public String hostname;

    /**
     * A synchronized set, so single add and remove calls are atomic, but iteration must hold the
     * set's own lock, as getValidUrls and copySet do.
     */
    public Set<String> trackingUrls = Collections.synchronizedSet(new HashSet<>());
    public String clientVersion;
    public String advertiserName;
    public String payloadData;
    public String accountType;
    /**
     * Sent as "clickUrl" by appendCommonParams and buildParams only when it is non-empty.
     */
    public String clickUrl = null;
    public String unityVersion;
    public String jwVersion;
    public String userAgent;
    public String location;
    public String eventValue;
    public String lineItemId;
    public String configVersion;
    public String genCid;
    public Long sdkTestAgeInHours;
    public String sdkTestId;
    public String sdkTestGroup;
    public Long sdkTestStartTimestamp;
    public Long sdkLastTimeRequest;
    public String hbBidder;
    public String hbVendor;
    public Double hbCpm;
    public String hbCurrency;
    public String hbCid;
    public boolean isAfc;
    public String orderId;
    public String customImp;
    public String custom1;
    public String custom2;
    public String custom3;
    public boolean biddingExtraction;
    public boolean isBidding;
    public JSONArray yieldGroupIds;
    public boolean ebdaEnabled;
    public boolean isEbda;
    public JSONObject extraJson;
    public JSONObject extraData;

    public String destination;

    /**
     * The decision most recently passed to setBlockData. buildParams uses its reason to detect a
     * security block, and adjustBlockListVersion uses it to decide whether the version is
     * rewritten.
     */
    public AdBlockDecision blockData;

    public LogCategory reportType;
    public String biddingId;
    public String adUnitUid;

    //Optional fields for final json

    public String blockedDomain;         //"bdmn"
    public String blockedCreativeId;     //"bcid"
    public String blockListVersion;      //"blVer"
    public Integer renderType;           //"rdType"
    public String result;                //"r"
    /**
     * Stays null until setBlockData receives a decision whose state is not NORMAL, and a later
     * NORMAL decision does not reset it. While it is null, adjustBlockListVersion leaves the
     * version unchanged.
     */
    public Integer overrideState;        //"override_state"

    /**
     * The impression id is always new. The config snapshot is loaded only when the flag is true,
     * so with false every config-backed field stays null until reload is called.
     */
    public AdRequestData(boolean b) {
        this.impressionId = UUID.randomUUID();

        if (b) {
            loadConfig();
        }
    }

    /**
     * Re-reads every config-backed field. The SDK-test fields are overwritten only while a test is
     * active, so values from an earlier test remain otherwise.
     */
    public void reload() {
        loadConfig();
    }

    /**
     * Builds a JSON array of tracking URLs that parse to both a scheme and a non-empty host.
     * Relative paths and opaque strings without a host are dropped, and entries that throw while
     * parsing are logged and skipped.
     */
    public final JSONArray getValidUrls() {
        JSONArray arr = new JSONArray();

        // An empty array is returned here without taking the lock, so callers always get a
        // non-null array.
        if (trackingUrls == null || trackingUrls.isEmpty() ) {
            return arr;
        }

        // Iterating a synchronized set without holding its monitor could throw
        // ConcurrentModificationException if another thread adds a URL through addUrls.
        synchronized (trackingUrls) {
            for (String url : trackingUrls) {
                try {
                    if (url != null) {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();

                        // The scheme is rejected when it is a prefix of "file:/". For example,
                        // "file" is dropped, while "http" and "https" pass, since "file:/" does
                        // not start with either.
                        if (scheme != null && host != null && !("file:/".startsWith(scheme)) && !TextUtils.isEmpty(host)) {
                            arr.put(url);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        return arr;
    }

    /**
     * The clone shares every reference, so the JSON fields, the URL set and the block decision are
     * replaced with copies to keep edits on either instance from reaching the other. Strings,
     * enums and boxed numbers stay shared because they are immutable.
     */
    public AdRequestData copy() {
        try {
            final AdRequestData data = (AdRequestData) this.clone();

            // copyJson returns the original object if re-parsing fails, so in that case this field
            // is still shared with the source.
            data.extraData = copyJson(extraData);
            data.extraJson = copyJson(extraJson);
            data.content = copyJson(content);
            data.yieldGroupIds = copyJsonArray(yieldGroupIds);
            data.trackingUrls = copySet(trackingUrls);
            data.blockData = blockData != null ? blockData.copy() : null;

            return data;
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        // Reached only if cloning or copying threw. The copy constructor keeps the impression id
        // but copies only a subset of fields and reloads the config values.
        return new AdRequestData(this, this.impressionId);
    }

    /**
     * Resolves the creative id sent as "dcid" and "cid". An explicit creativeId wins. Without an
     * adapter SDK the result is empty. Otherwise a stable id is derived from the adapter, ad unit,
     * config-supplied gen_cid and hostname.
     */
    public String computeCid() {
        if (!TextUtils.isEmpty(creativeId)) {
            return creativeId;
        }

        if (adapterSdk == null) {
            return "";
        }

        // String concatenation turns a null genCid or hostname into the text "null", so the hash
        // stays deterministic for the same inputs. A null adUnitId is replaced with an empty
        // string first.
        return "AH" + ClassUtils.hash(adapterSdk + (adUnitId != null ? adUnitId : "") + genCid + hostname);
    }

    /**
     * Builds a report bundle that mixes the SDK and format ids with account, client and test
     * metadata, and includes the whole toJson object under "meta".
     */
    public EventBundle buildFullParams() {
        EventBundle eventParams = new EventBundle(true, true);

        try {
            if (mediationSdk != null) {
                eventParams.put("mt", mediationSdk.getId());
                eventParams.put("mv", getSdkVersion(mediationSdk));
            }
            if (adapterSdk != null) {
                eventParams.put("man", adapterSdk.getId());
                eventParams.put("manv", getSdkVersion(adapterSdk));
            }

            if (adFormat != null) {
                eventParams.put("adf", adFormat.getId());
            }

            if (primaryAdFormat != null) {
                eventParams.put("padf", primaryAdFormat.getId());
            }

            if (formatConfig != null) {
                eventParams.put("adfc", formatConfig.getId());
            }

            // reportType must be set through setReportType first. A null here throws a
            // NullPointerException, which the JSONException handler below does not catch.
            eventParams.put("type", reportType.name().toLowerCase(Locale.US));
            eventParams.put("ua", userAgent);
            eventParams.put("ts", System.currentTimeMillis());
            eventParams.put("c_ver", "2.41.0");
            eventParams.put("u_ver", unityVersion);
            eventParams.put("jw_ver", jwVersion);
            eventParams.put("key", apiKey);
            eventParams.put("s_ver", "2.41.0");
            eventParams.put("w_type", "android-sdk");
            eventParams.put("meta", toJson());
            eventParams.put("imp", impressionId);
            eventParams.put("at", accountType);
            eventParams.put("site", hostname);
            eventParams.put("loc", location);
            eventParams.put("cdn", cdn);
            eventParams.put("qid", queryId);
            // The runtime flag is read at call time, so two bundles built at different moments can
            // differ here even when this object has not changed.
            eventParams.put("isc", RemoteConfig.instance.getRuntimeState().getIscFlag().get());
            eventParams.put("bdTs", bidTimestamp);

            eventParams.put("sdkTestId", sdkTestId);
            eventParams.put("sdkTestGroup", sdkTestGroup);
            eventParams.put("sdkTestAgeInHours", sdkTestAgeInHours);
            eventParams.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            eventParams.put("sdkLastTimeRequest", sdkLastTimeRequest);

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        return eventParams;
    }

    /**
     * Builds a small bundle of key, page impression, advertiser and formats.
     */
    public EventBundle buildPartialParams() {
        EventBundle eventParams = new EventBundle(true, true);

        try {
            eventParams.put("key", apiKey);
            eventParams.put("pimp", AppSettings.instance.getPageImpressionId());
            eventParams.put("adv", advertiserName);
            eventParams.put("w_type", "android-sdk");
            eventParams.put("c_ver", "2.41.0");
            // Both formats are dereferenced without a null check. If primaryAdFormat is null, the
            // exception is logged and neither "padf" nor "adf" is added, because the catch covers
            // every Exception.
            eventParams.put("padf", primaryAdFormat.getId());
            eventParams.put("adf", adFormat.getId());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return eventParams;
    }

    /**
     * Returns buildBaseParams, or an empty bundle if it throws JSONException.
     */
    public EventBundle getParams() {
        EventBundle toReturn = new EventBundle(true, true);
        try {
            toReturn = buildBaseParams();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        return toReturn;
    }

    /**
     * Describes the ad as a flat JSON object that the builders nest under "meta". Android's
     * org.json removes a key when the value put is null, so absent fields produce no entry.
     */
    public final JSONObject toJson() throws JSONException {
        final JSONObject args = new JSONObject();

        args.put("adup", adUnitId);
        args.put("w", width);
        args.put("h", height);
        args.put("ua", userAgent);
        args.put("isEBDA", ebdaEnabled);
        args.put("isAfc", isAfc);
        args.put("dcid", computeCid());
        args.put("dest", destination);

        if(yieldGroupIds != null) {
            args.put("ygIds", yieldGroupIds);
        }

        if (mediationSdk != null) {
            args.put("mt", mediationSdk.getId());
            args.put("mv", getSdkVersion(mediationSdk));
        }
        if (adapterSdk != null) {
            args.put("man", adapterSdk.getId());
            args.put("manv", getSdkVersion(adapterSdk));
            // The advertiser name is chosen in this order: advertiserName, then hbBidder, then the
            // adapter's name in upper case. It is written to both "adv" and "dn", and only when an
            // adapter SDK is known.
            if (!TextUtils.isEmpty(advertiserName)) {
                args.put("adv", advertiserName);
                args.put("dn", advertiserName);
            } else {
                if (TextUtils.isEmpty(hbBidder)) {
                    args.put("adv", adapterSdk.getName().toUpperCase(Locale.US));
                    args.put("dn", adapterSdk.getName().toUpperCase(Locale.US));
                } else {
                    args.put("adv", hbBidder);
                    args.put("dn", hbBidder);
                }
            }
            args.put("target_sdk", adapterSdk.getDisplayName());
        }

        if (!TextUtils.isEmpty(adUnitUid)) {
            args.put("aduid", adUnitUid);
        }

        args.put("custom_imp", customImp);
        args.put("cust1", custom1);
        args.put("cust2", custom2);
        args.put("cust3", custom3);

        if (adFormat != null) {
            args.put("adf", adFormat.getId());
        }
        if (primaryAdFormat != null) {
            args.put("padf", primaryAdFormat.getId());
        }

        if(formatConfig != null) {
            args.put("adfc", formatConfig.getId());
        }

        // The page impression id comes from AppSettings at call time, not from this object.
        args.put("i", AppSettings.instance.getPageImpressionId());

        args.put("l", hostname);
        args.put("p_ver", clientVersion);
        args.put("data", payloadData);

        // The monitoring keys appear only once the tracker holder has an SDK config.
        if (AdTrackerHolder.instance.getSdkConfig() != null) {
            // An empty monitored-network array is reported as the literal "[ALL]". Otherwise the
            // value is Arrays.toString output, for example "[A, B]" for two entries.
            args.put("monitoredAdNetworks", AdTrackerHolder.instance.getSdkConfig().getMonitoredAdNetworks().length == 0 ? "[ALL]" : Arrays.toString(AdTrackerHolder.instance.getSdkConfig().getMonitoredAdNetworks()));
            args.put("monitoredSpecificAdNetworks", AdTrackerHolder.instance.getSdkConfig().getMonitoredSpecificAdNetworks());
            args.put("debugMode", AdTrackerHolder.instance.getSdkConfig().getDebugMode());
        }

        args.put("config_ver", configVersion);
        args.put("biddingId", biddingId);
        args.put("isBiddingExtraction", biddingExtraction);
        args.put("isBidding", isBidding);

        return args;
    }

    /**
     * Deep-copies by serializing and re-parsing. If that fails, it logs and returns the same
     * instance, so callers cannot assume the result is unshared.
     */
    public static JSONObject copyJson(JSONObject src) {
        if (src == null) {
            return null;
        }
        try {
            return new JSONObject(src.toString());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return src;
    }

    /**
     * A payload longer than 409600 characters is trimmed by 51200 characters. For example, a
     * 500000-character string is passed to ClassUtils.substring with bounds 0 and 448800. Shorter
     * strings and null are stored unchanged.
     */
    public void setData(String data) {
        // oversized payloads are cut down before being stored
        if (data != null && data.length() > 409600) {
            data = ClassUtils.substring(data, 0, data.length() - 51200);
        }
        payloadData = data;
    }

    /**
     * Builds an autoplay-sound event from the base bundle plus tag, html, URLs and content. If
     * buildBaseParams throws, an empty bundle is returned.
     */
    public EventBundle buildEventParams() {
        EventBundle params = new EventBundle(true, true);
        try {
            params = buildBaseParams();

            appendCommonParams(params);

            // The event type is fixed for this builder and does not depend on the ad format.
            params.put("eventType", AdEventType.AUTOPLAY_SOUND.getId());

            // eventValue is added only when it is non-empty, so an unset value leaves the key out
            // rather than sending an empty string.
            if (!TextUtils.isEmpty(eventValue)) {
                params.put("eventValue", eventValue);
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return params;
    }

    /**
     * The shared core bundle that most other builders start from. It throws JSONException, leaving
     * error handling to the wrappers.
     */
    public final EventBundle buildBaseParams() throws JSONException {
        EventBundle baseParams = new EventBundle(true, true);
        baseParams.put("key", apiKey);
        baseParams.put("imp", impressionId);
        baseParams.put("w_type", "android-sdk");
        baseParams.put("s_ver", "2.41.0");
        baseParams.put("u_ver", unityVersion);
        baseParams.put("jw_ver", jwVersion);
        baseParams.put("at", accountType);
        baseParams.put("site", hostname);
        baseParams.put("loc", location);
        baseParams.put("cdn", cdn);
        baseParams.put("isc", RemoteConfig.instance.getRuntimeState().getIscFlag().get());
        baseParams.put("pimp", AppSettings.instance.getPageImpressionId());
        // toJson runs on every call, so "meta" reflects the current field values and the current
        // SDK config.
        baseParams.put("meta", toJson());
        baseParams.put("ts", System.currentTimeMillis());
        baseParams.put("qid", queryId);
        baseParams.put("c_ver", "2.41.0");
        baseParams.put("cid", computeCid());
        baseParams.put("li", lineItemId);
        baseParams.put("isEBDA", ebdaEnabled);
        baseParams.put("is_ebda", isEbda);
        baseParams.put("bdTs", bidTimestamp);
        baseParams.put("ord", orderId);
        // The header-bidding keys are sent together, and only when a bidder is known; vendor, cid,
        // cpm and currency may still be null individually.
        if(!TextUtils.isEmpty(hbBidder)) {
            baseParams.put("hbBidder", hbBidder);
            baseParams.put("hbVendor", hbVendor);
            baseParams.put("hbCid", hbCid);
            baseParams.put("hbCpm", hbCpm);
            baseParams.put("hbCurrency", hbCurrency);
        }

        if (mediationSdk != null) {
            baseParams.put("mt", mediationSdk.getId());
            baseParams.put("mv", getSdkVersion(mediationSdk));
        }

        if (adapterSdk != null) {
            baseParams.put("man", adapterSdk.getId());
            baseParams.put("manv", getSdkVersion(adapterSdk));
        }

        if (adFormat != null) {
            baseParams.put("adf", adFormat.getId());
        }

        if (primaryAdFormat != null) {
            baseParams.put("padf", primaryAdFormat.getId());
        }

        if (formatConfig != null) {
            baseParams.put("adfc", formatConfig.getId());
        }

        baseParams.put("sdkTestId", sdkTestId);
        baseParams.put("sdkTestGroup", sdkTestGroup);
        baseParams.put("sdkTestAgeInHours", sdkTestAgeInHours);
        baseParams.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        baseParams.put("sdkLastTimeRequest", sdkLastTimeRequest);

        return baseParams;
    }

    /**
     * A separate key set for SDK-level reporting that carries no ad identifiers. Unlike the other
     * builders, "c_ver" here is clientVersion rather than a fixed string.
     */
    public EventBundle buildSdkParams() {
        EventBundle sdkParams = new EventBundle(true, true);
        try {
            sdkParams.put("ua", userAgent);
            sdkParams.put("key", apiKey);
            sdkParams.put("wrapper_type", "android-sdk");
            sdkParams.put("hostname", hostname);
            sdkParams.put("s_ver", "2.41.0");
            sdkParams.put("c_ver", clientVersion);

            sdkParams.put("sdkTestId", sdkTestId);
            sdkParams.put("sdkTestGroup", sdkTestGroup);
            sdkParams.put("sdkTestAgeInHours", sdkTestAgeInHours);
            sdkParams.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            sdkParams.put("sdkLastTimeRequest", sdkLastTimeRequest);

            sdkParams.put("abt_ver", 1);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return sdkParams;
    }

    /**
     * Same re-parse approach and the same fallback to returning the original array as copyJson.
     */
    public static JSONArray copyJsonArray(JSONArray src) {
        if (src == null) {
            return null;
        }
        try {
            return new JSONArray(src.toString());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return src;
    }

    /**
     * Returns a new synchronized set with the same strings. A null source yields null.
     */
    public static Set<String> copySet(Set<String> src) {
        if (src == null) {
            return null;
        }
        // Copying iterates the source, so its lock is held to block concurrent adds during the
        // copy.
        synchronized (src) {
            return Collections.synchronizedSet(new HashSet<String>(src));
        }
    }

    /**
     * Creates a request bound to an ad unit and adapter SDK, with a fresh impression id and the
     * current config snapshot.
     */
    public AdRequestData(String adUnitId, AdSdk adSdk) {
        this.impressionId = UUID.randomUUID();
        this.adUnitId = adUnitId;
        this.adapterSdk = adSdk;
        loadConfig();
    }

    /**
     * Snapshots account, device and client values from the singletons. It must run before the
     * builders if their outputs are to carry a key, user agent, hostname or versions.
     */
    public final void loadConfig() {
        RemoteConfig config = RemoteConfig.instance;

        this.apiKey = AppSettings.instance.getApiKey();
        this.bidTimestamp = config.getAccountData().getLong("bdTs");
        this.accountType = config.getAccountData().getString("accountType");
        this.cdn = config.getAccountData().getString("cdn");
        this.userAgent = AppSettings.instance.getUserAgent();
        this.hostname = AppSettings.instance.getHostname();
        this.clientVersion = AppSettings.instance.getClientVersion();
        this.genCid = config.getConfigData().getString("gen_cid");
        this.configVersion = config.getConfigData().getString("config_js");
        // The mediators class is referenced only after checking it is on the classpath, so builds
        // without it get null instead of a class-loading error.
        this.unityVersion = ClassUtils.isClassPresent("com.mibefen.unity.mediation.AHUnityMediators") ? AHUnityMediators.getUnityVersion() : null;
        this.jwVersion = AppSettings.instance.getJwVersion();

        // The SDK-test fields are filled only while a test is active. Otherwise they keep their
        // previous values, which are null on a fresh object.
        if (config.getSdkSettings() != null && config.getSdkSettings().isSdkTestActive()) {
            this.sdkTestId = config.getSdkSettings().getSdkTestId();
            this.sdkTestGroup = config.getSdkSettings().getSdkTestGroup();
            this.sdkTestAgeInHours = config.getSdkSettings().getSdkTestAgeInHours();
            this.sdkTestStartTimestamp = config.getSdkSettings().getSdkTestStartTimestamp();
            this.sdkLastTimeRequest = config.getSdkSettings().getSdkLastTimeRequest();
        }
    }

    /**
     * Adds each non-null URL from the given set, and duplicates merge because it is a set. The
     * argument itself must not be null, since it is iterated directly.
     */
    public void addUrls(Set<String> urls) {
        // Recreates the set when it has been cleared to null, for example after copySet was handed
        // a null.
        if (this.trackingUrls == null) {
            this.trackingUrls = new HashSet<>();
        }
        for (String url : urls) {
            if (url != null) {
                this.trackingUrls.add(url);
            }
        }
    }

    /**
     * Wraps buildParams, adds the bid flag as "b", and returns an empty bundle if building throws
     * JSONException.
     */
    public EventBundle buildParamsWithFlags(boolean isBid, boolean isSample, boolean withTags) {
        EventBundle result = new EventBundle(true, true);
        try {
            result = buildParams(isBid, isSample, withTags);
            result.put("b", isBid);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        return result;
    }

    /**
     * Resolves the version string through the ConfigManager singleton. A null SDK gives an empty
     * string.
     */
    public final String getSdkVersion(AdSdk adSdk) {
        if (adSdk == null) {
            return "";
        }
        return ConfigManager.getInstance().getSdkVersion(adSdk);
    }

    /**
     * Copies the bidder, vendor, cpm, currency and cid from the tracker. A null tracker leaves all
     * of them unchanged.
     */
    public void setHeaderBidding(ImpressionTracker tracker) {
        if (tracker == null) {
            return;
        }
        this.hbBidder = tracker.getBidder();
        this.hbVendor = tracker.getVendor();
        this.hbCpm = tracker.getCpm();
        this.hbCurrency = tracker.getCurrency();
        this.hbCid = tracker.getCid();
    }

    /**
     * Takes width and height from the size, and a null size leaves both unchanged.
     */
    public void setSize(AdSize size) {
        if (size == null) {
            return;
        }
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /**
     * Stores the decision and mirrors its fields into the optional report fields that buildParams
     * sends. A null decision leaves everything unchanged.
     */
    public void setBlockData(AdBlockDecision blockData) {
        if (blockData == null) {
            return;
        }
        this.blockData = blockData;
        this.blockedDomain = blockData.getDomain();
        this.blockedCreativeId = blockData.creativeId;
        this.blockListVersion = blockData.blockListVersion;
        this.renderType = blockData.renderType;
        this.result = blockData.result;

        // Only a non-NORMAL state writes overrideState. A NORMAL decision keeps whatever value an
        // earlier decision left there.
        if (blockData.getState() != AdSdkState.NORMAL) {
            this.overrideState = blockData.getState().getId();
        }
    }

    /**
     * Builds a time-limit event whose "eventValue" is the given threshold, starting from the base
     * bundle plus the common content keys.
     */
    public EventBundle buildTimedParams(long threshold) {
        EventBundle thresholdParams = new EventBundle(true, true);

        try {
            thresholdParams = buildBaseParams();

            appendCommonParams(thresholdParams);

            if (primaryAdFormat != null) {
                // Only interstitial and rewarded formats get an event type. Any other format
                // produces a bundle without "eventType".
                switch (primaryAdFormat) {
                    case INTERSTITIAL:
                        thresholdParams.put("eventType", AdEventType.INTERSTITIAL_TIME_LIMIT.getId());
                        break;
                    case REWARDED:
                        thresholdParams.put("eventType", AdEventType.REWARDED_TIME_LIMIT.getId());
                        break;
                }
                // When the time-limit feature is silent for this format, the SDK-wide silent-mode
                // setting is reported; otherwise isSilent is false. With no primary format, the
                // key is left out.
                if (AdTrackerHolder.instance.getTimeLimitFeature().isSilentFor(primaryAdFormat)) {
                    thresholdParams.put("isSilent", RemoteConfig.instance.getSdkSettings().isSilentMode());
                } else {
                    thresholdParams.put("isSilent", false);
                }
            }

            // The long threshold is stored as is, for example 30000 becomes "eventValue": 30000.
            thresholdParams.put("eventValue", threshold);

            // For the Unity adapter, the markup keys added by appendCommonParams are removed
            // again, so these events carry no tag or html.
            if (adapterSdk != null && adapterSdk == AdSdk.UNITY) {
                thresholdParams.remove("html");
                thresholdParams.remove("tag");
            }

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return thresholdParams;
    }

    /**
     * Reuses buildTimedParams and then overwrites its silence flag and event value with the
     * high-CPM timeout details. data must not be null; only JSONException is caught.
     */
    public EventBundle buildTimeoutParams(HighCpmTracker.TimeoutEvent data) {
        EventBundle timeoutParams = new EventBundle(true, true);
        try {
            // The timeout passed here becomes a numeric eventValue that is replaced a few lines
            // below, so only the event type and markup removal from that call survive.
            timeoutParams = buildTimedParams(data.getTimeout());

            if(primaryAdFormat != null) {
                // When a primary format is set, this replaces the time-limit feature's isSilent
                // value with the high-CPM feature's decision.
                if (AdTrackerHolder.instance.getHighCpmFeature().isSilentFor(primaryAdFormat)) {
                    timeoutParams.put("isSilent", RemoteConfig.instance.getSdkSettings().isSilentMode());
                } else {
                    timeoutParams.put("isSilent", false);
                }
            }

            // The details are nested as one JSON object, for example {"timeout": …,
            // "highCpmThreshold": …, "revenue": …, "currency": …}.
            JSONObject eventValue = new JSONObject();
            eventValue.put("timeout", data.getTimeout());
            eventValue.put("highCpmThreshold", data.getHighCpmThreshold());
            eventValue.put("revenue", data.getRevenue());
            eventValue.put("currency", data.getCurrency());

            timeoutParams.put("eventValue", eventValue);
            // Marks the event as not a bid ("b" false) and as high-CPM ("hc" true).
            timeoutParams.put("b", false);
            timeoutParams.put("hc", true);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return timeoutParams;
    }

    /**
     * Builds a click-threshold blocking event like buildTimedParams, with its own event types and
     * silence check. The argument must not be null.
     */
    public EventBundle buildClickThresholdParams(ClickThresholdData.ClickThresholdItem clickThresholdData) {
        EventBundle thresholdParams = new EventBundle(true, true);

        try {
            thresholdParams = buildBaseParams();

            appendCommonParams(thresholdParams);

            if (primaryAdFormat != null) {
                switch (primaryAdFormat) {
                    case INTERSTITIAL:
                        thresholdParams.put("eventType", AdEventType.INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING.getId());
                        break;
                    case REWARDED:
                        thresholdParams.put("eventType", AdEventType.REWARDED_CLICKS_THRESHOLD_BLOCKING.getId());
                        break;
                }
                if (AdTrackerHolder.instance.getClickThresholdFeature().isSilentFor(primaryAdFormat)) {
                    thresholdParams.put("isSilent", RemoteConfig.instance.getSdkSettings().isSilentMode());
                } else {
                    thresholdParams.put("isSilent", false);
                }
            }

            // Reports the configured click limit and minimum display time alongside the clicks
            // actually counted.
            JSONObject thresholdData = new JSONObject();
            thresholdData.put("clicks", clickThresholdData.getNumberOfUserClicks());
            thresholdData.put("minDisplayTime", clickThresholdData.getMinDisplayTime());
            thresholdData.put("actualNumberOfClicks", clickThresholdData.getActualNumberOfClicks());

            thresholdParams.put("eventValue", thresholdData);

            if (adapterSdk != null && adapterSdk == AdSdk.UNITY) {
                thresholdParams.remove("html");
                thresholdParams.remove("tag");
            }

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return thresholdParams;
    }

    /**
     * Copies the request state under a new random impression id.
     */
    public AdRequestData(AdRequestData orig) {
        this(orig, UUID.randomUUID());
    }

    /**
     * Copies identifiers, formats, SDKs, markup and bidding values, then reloads config. Block
     * results, advertiser details, clickUrl and the custom fields are not carried over and stay at
     * their defaults.
     */
    public AdRequestData(AdRequestData holder, UUID newImpressionId) {
        this.impressionId = newImpressionId;
        this.creativeId = holder.creativeId;
        this.adUnitId = holder.adUnitId;
        this.queryId = holder.getQueryId();
        this.width = holder.width;
        this.height = holder.height;
        this.adFormat = holder.adFormat;
        this.primaryAdFormat = holder.primaryAdFormat;
        this.formatConfig = holder.formatConfig;
        this.adapterSdk = holder.adapterSdk;
        this.mediationSdk = holder.mediationSdk;
        this.biddingId = holder.biddingId;
        this.biddingExtraction = holder.biddingExtraction;
        this.isBidding = holder.isBidding;
        this.tag = holder.tag;
        this.html = holder.html;
        // The content object and the tracking-URL set are assigned by reference, so changes
        // through either instance affect both.
        this.content = holder.content;
        this.trackingUrls = holder.trackingUrls;
        this.location = holder.location;

        this.hbBidder = holder.hbBidder;
        this.hbVendor = holder.hbVendor;
        this.hbCpm = holder.hbCpm;
        this.hbCurrency = holder.hbCurrency;
        this.hbCid = holder.hbCid;
        // Runs last so the config-backed fields come from the current singletons, not from the
        // source object.
        loadConfig();
    }

    /**
     * Adds tag, html, the filtered URL array and optional clickUrl. When content carries
     * "ge_vast_content", only that value is sent, as "vast_content", instead of the whole content
     * object.
     */
    public final void appendCommonParams(EventBundle bundle) throws JSONException {
        bundle.put("tag", tag);
        bundle.put("html", html);
        bundle.put("urls", getValidUrls());
        if (!TextUtils.isEmpty(clickUrl)) {
            bundle.put("clickUrl", clickUrl);
        }
        if(content != null && content.has("ge_vast_content")) {
            bundle.put("vast_content", content.get("ge_vast_content"));
        }else{
            bundle.put("content", content);
        }
    }

    /**
     * Builds a report flagged "rbu" with the given rbuType in "rbuc". It always drops "html" and,
     * when tags are requested, always sends a tag.
     */
    public EventBundle buildRbuParams(String rbuType, boolean includeTags) {
        EventBundle eventParams = new EventBundle(true, true);
        try {
            // With isBid and isSample both false, buildParams includes the tag and URLs only for a
            // security block, so they are added again below.
            eventParams = buildParams(false, false, includeTags);
            // When tags are requested, the tag falls back to the html when it is empty, for
            // example tag "" with html "<div>" sends "tag": "<div>".
            if(includeTags) {
                if(TextUtils.isEmpty(tag)){
                    eventParams.put("tag", html);
                }else{
                    eventParams.put("tag", tag);
                }
            }
            if (trackingUrls != null && !trackingUrls.isEmpty()) {
                eventParams.put("urls", getValidUrls());
            }

            eventParams.put("rbu", true);
            eventParams.put("b", false);
            eventParams.put("rbuc", rbuType);
            // Runs after every put, so html is absent even when buildParams added it.
            eventParams.remove("html");

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return eventParams;
    }

    /**
     * Extends the base bundle with creative markup or content and the block result. Sample reports
     * and security blocks decide whether markup and URLs are sent.
     */
    public final EventBundle buildParams(boolean isBid, boolean isSample, boolean includeTags) throws JSONException {
        // Truth table for the three flags. A sample that is not a bid gives isValidContent false
        // and includeHtml true. A sample bid gives both true. A non-sample gives isValidContent
        // true, with includeHtml true only for a security block.
        boolean isValidContent = isBid || !isSample;
        boolean isSecurityViolation = blockData != null && blockData.getReason() == AdBlockReason.BLOCKLIST_TYPE_SECURITY;
        boolean includeHtml =  ((isValidContent && isSecurityViolation) || isSample);

        EventBundle eventParams = buildBaseParams();

        if (includeTags) {
            if (includeHtml) {
                if(TextUtils.isEmpty(tag)){
                    eventParams.put("tag", html);
                }else{
                    eventParams.put("tag", tag);
                }
            }

            // Raw html is sent only for non-sample reports and only when it is shorter than 409600
            // characters. A 500000-character creative sends no "html" key at all.
            if (!isSample && isValidContent && html != null && !(html.length() >= 409600)) {
                eventParams.put("html", html);
            }
        }else{
            // Without tags, the content or its VAST payload is sent in place of markup.
            if(content != null && content.has("ge_vast_content")) {
                eventParams.put("vast_content", content.get("ge_vast_content"));
            }else{
                eventParams.put("content", content);
            }
        }


        // Samples replace every block field with "r" set to "sample". Real reports carry the
        // domain, creative, version, render type, result and override state from setBlockData.
        if (isSample) {
            eventParams.put("r", "sample");
        } else {
            eventParams.put("bdmn", blockedDomain);
            eventParams.put("bcid", blockedCreativeId);
            // The block-list version may be rewritten when an override is active; see
            // adjustBlockListVersion.
            eventParams.put("blVer", adjustBlockListVersion(blockListVersion, isBid, isSample, blockData));
            eventParams.put("rdType", renderType);
            eventParams.put("r", result);
            eventParams.put("override_state", overrideState);
        }

        eventParams.put("is", isSample);

        // URLs go out only together with the markup decision, so a non-security, non-sample report
        // has no "urls".
        if (includeHtml) {
            if (trackingUrls != null && !trackingUrls.isEmpty()) {
                eventParams.put("urls", getValidUrls());
            }
        }

        if(!TextUtils.isEmpty(clickUrl)) {
            eventParams.put("clickUrl", clickUrl);
        }

        return eventParams;
    }

    /**
     * Builds a creative-data payload with its own key names such as "platform", "imp_id" and
     * "sdk_ver". The flags control extra keys: sendKey adds only the page impression id, since
     * "key" is always sent.
     */
    public EventBundle buildCreativeParams(boolean sendKey, boolean sendImpId, boolean sendCreativeId, String dataType, JSONObject requestData) throws JSONException {
        EventBundle eventParams = new EventBundle(true, true);

        eventParams.put("key", apiKey);
        eventParams.put("platform", "android-sdk");
        eventParams.put("adup", adUnitId);
        eventParams.put("ua", userAgent);
        // The flag gates "pimp", not the API key.
        if (sendKey) {
            eventParams.put("pimp", AppSettings.instance.getPageImpressionId());
        }
        if (sendImpId) {
            eventParams.put("imp_id", impressionId);
        }
        if (sendCreativeId) {
            eventParams.put("creative_id", computeCid());
        }
        eventParams.put("hostname", hostname);
        eventParams.put("client_ver", clientVersion);
        eventParams.put("sdk_ver", "2.41.0");
        eventParams.put("u_ver", unityVersion);
        eventParams.put("jw_ver", jwVersion);
        eventParams.put("config_ver", configVersion);
        eventParams.put("w", width);
        eventParams.put("h", height);
        if (adFormat != null) {
            eventParams.put("adf", adFormat.getId());
        }

        if (primaryAdFormat != null) {
            eventParams.put("padf", primaryAdFormat.getId());
        }

        if (formatConfig != null) {
            eventParams.put("adfc", formatConfig.getId());
        }

        if (mediationSdk != null) {
            eventParams.put("mt", mediationSdk.getId());
            eventParams.put("mv", getSdkVersion(mediationSdk));
        }

        if (adapterSdk != null) {
            eventParams.put("man", adapterSdk.getId());
            eventParams.put("manv", getSdkVersion(adapterSdk));
        }

        eventParams.put("sdkTestId", sdkTestId);
        eventParams.put("sdkTestGroup", sdkTestGroup);
        eventParams.put("sdkTestAgeInHours", sdkTestAgeInHours);
        eventParams.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        eventParams.put("sdkLastTimeRequest", sdkLastTimeRequest);

        eventParams.put("data_schema_ver", "1.2.0");
        eventParams.put("data_structure_type", dataType);
        eventParams.put("data", requestData);

        return eventParams;
    }

    /**
     * Overwrites advertiser, unit, size, line item, creative, order and custom fields with the
     * info's values, nulls included. A null info changes nothing.
     */
    public void applyAdData(MediationInfo info) {
        if (info == null) {
            return;
        }
        this.advertiserName = info.getAdvertiserName();
        this.adUnitUid = info.getAdUnitUid();
        this.width = info.getWidth();
        this.height = info.getHeight();
        this.lineItemId = info.getLineItemId();
        this.creativeId = info.getCreativeId();
        this.orderId = info.getOrderId();
        this.customImp = info.getCustomImp();
        this.custom1 = info.getCustom1();
        this.custom2 = info.getCustom2();
        this.custom3 = info.getCustom3();
    }

    // An overridden block gets its version's first character replaced by "0",
    // except for security blocks under the security-only override.
    public final String adjustBlockListVersion(String blockListVersion, boolean isBid, boolean isSample, AdBlockDecision blockData) {
        // The rewrite applies only to a non-bid, non-sample report with a non-empty version and a
        // decision present. For example, "3.14" with a non-security reason and a non-NORMAL
        // override becomes "0.14".
        if(!TextUtils.isEmpty(blockListVersion) && blockData != null) {
            if(!isBid && !isSample) {
                if (overrideState != null && overrideState != AdSdkState.NORMAL.getId()) {
                    if(blockData.getReason() != AdBlockReason.BLOCKLIST_TYPE_SECURITY){
                        blockListVersion = "0" + blockListVersion.substring(1);
                    } else if (overrideState != AdSdkState.SECURITY_ONLY.getId()) {
                        blockListVersion = "0" + blockListVersion.substring(1);
                    }
                }
            }
        }
        return blockListVersion;
    }

    public void setAdDataType(AdDataType type) {
        this.dataType = type;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setBiddingId(String id) {
        this.biddingId = id;
    }

    public void setReportType(LogCategory category) {
        this.reportType = category;
    }

    public void setFormatConfig(AdFormatConfig formatConfig) {
        this.formatConfig = formatConfig;
    }

    public void setBidding(boolean bidding) {
        this.isBidding = bidding;
    }

    public void setAdapterSdk(AdSdk adapterSdk) {
        this.adapterSdk = adapterSdk;
    }

    public void setPrimaryAdFormat(AdFormat adFormat) {
        this.primaryAdFormat = adFormat;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public void setBiddingExtraction(boolean biddingExtraction) {
        this.biddingExtraction = biddingExtraction;
    }

    public void setMediationSdk(AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setExtras(JSONObject extras) {
        this.extraJson = extras;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public AdDataType getDataType() {
        return dataType;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public AdSdk getAdapterSdk() {
        return adapterSdk;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getCreativeId() {
        // Returns a single space rather than null when no creative id is set, unlike computeCid,
        // which falls back to a derived id.
        return creativeId == null ? " " : creativeId;
    }

    public String getHtml() {
        return html;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    public String getLocation() {
        return location;
    }

    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    public AdFormatConfig getFormatConfig() {
        return formatConfig;
    }

    public AdFormat getPrimaryAdFormat() {
        return primaryAdFormat;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the same field as getAdUnitId.
     */
    public String getAdUnitIdentifier() {
        return adUnitId;
    }

    public boolean isReady() {
        return ready;
    }
}
