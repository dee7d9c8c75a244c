/*
 * Resolves a policy key for the ad-quality service from a remote endpoint and keeps the last good
 * response in SharedPreferences as a fallback. The class is a process-wide singleton. init reads
 * the stored body through the synchronized parser, which also records the rule id, timestamp and
 * policy name in fields, and then either answers from the stored body or waits for the network.
 * postAdQualityRequest sends the SDK and app versions as a JSON POST and stores the body only when
 * a key can be parsed from it. Every listener call is posted to the main looper through
 * dispatchCompleted.
 */
package com.drateno.mas.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.network.Yodo1MasNetwork;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取 {@code ad_quality} 远端配置并落盘缓存。
 * <p>
 * {@link #init} 时先读 {@code SharedPreferences} 中已落盘的 {@code ad_quality} 响应：若能解析出
 * {@code policies[0].policy_key}，立即在主线程 {@code dispatchCompleted} 返回，随后仍会发一次 HTTP
 * （不带 listener），成功则 {@code saveCache} 覆盖旧缓存。无有效缓存时：立即 POST，等待
 * onSuccess/onError 后再回调 onCompleted，且只回调一次。
 * </p>
 * 运行时 key 仅取 {@code policies[0].policy_key}；{@code matched_rule_id} / {@code timestamp} /
 * {@code policy_name} 也会被解析并记录，但不参与 key 的选取。
 */
public class Yodo1MasAdQualityRemoteConfigHelper {
    /** {@code apiKeySource} values for listener callbacks */
    public static final String API_KEY_SOURCE_REMOTE_FETCH = "remoteFetch";
    /**
     * remoteCache marks a key read from the stored response; none goes with every path that
     * reports a null key and an error message.
     */
    public static final String API_KEY_SOURCE_REMOTE_CACHE = "remoteCache";
    public static final String API_KEY_SOURCE_NONE = "none";

    public interface AdQualityRemoteConfigListener {
        /**
         * @param apiKey apiKey
         * @param errorMessage errorMessage
         * @param apiKeySource {@link #API_KEY_SOURCE_REMOTE_FETCH}, {@link #API_KEY_SOURCE_REMOTE_CACHE},
         *                     or {@link #API_KEY_SOURCE_NONE}
         */
        void onCompleted(String apiKey, String errorMessage, String apiKeySource);
    }

    private static final String TAG = "[Yodo1MasAdQualityRemoteConfigHelper]";

    /**
     * Bound to the main looper, so onCompleted runs on the main thread whichever thread the
     * network callback or init runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile Yodo1MasAdQualityRemoteConfigHelper instance;

    /**
     * Holds the whole raw response body, which is parsed again on each init, not just the
     * extracted key.
     */
    private static final String KEY_AD_QUALITY_REMOTE_CONFIG_JSON = "DRATENO_AD_QUALITY_REMOTE_CONFIG_JSON";

    /**
     * Last response body passed to {@link #extractAdQualityApiKeyFromResponse}.
     */
    private String lastRawResponseJson;

    /**
     * These record fields are overwritten on every parse, both of the stored body and of a fresh
     * response, and are only written under the instance lock.
     */
    private String lastMatchedRuleId;
    private long lastTimestamp;
    /** 取自 {@code policies[0].policy_key}。 */
    private String lastAdQualityApiKey;
    private String lastPolicyName;

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static Yodo1MasAdQualityRemoteConfigHelper getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasAdQualityRemoteConfigHelper.class) {
                if (instance == null) {
                    instance = new Yodo1MasAdQualityRemoteConfigHelper();
                }
            }
        }
        return instance;
    }
    /**
     * {@link #init} 时：若本地缓存已有可解析 {@code policy_key}，先在主线程回调，
     * 再异步 POST {@code ad_quality} 以刷新缓存（该次刷新<b>不再</b>回调）。
     * 若无有效缓存，则<b>等待同一次请求结束</b>再 {@code dispatchCompleted}。
     */
    public void init(Application application, String appKey, AdQualityRemoteConfigListener listener) {
        // A null or empty appKey reports an error straight away; no stored body is read and no
        // request is sent.
        if (TextUtils.isEmpty(appKey)) {
            dispatchCompleted(listener, null, "empty appKey", API_KEY_SOURCE_NONE);
            return;
        }
        String cached = readCache(application);
        String fromCache = extractAdQualityApiKeyFromResponse(cached);
        // With a stored key, the listener is answered from it, and the request gets a null
        // listener so its result only refreshes the stored body.
        if (!TextUtils.isEmpty(fromCache)) {
            dispatchCompleted(listener, fromCache, null, API_KEY_SOURCE_REMOTE_CACHE);
            postAdQualityRequest(application, appKey, null);
            return;
        }
        // This flag lets the listener be dispatched at most once per init call, whatever the
        // network callback does.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        postAdQualityRequest(application, appKey, (apiKey, errorMessage, apiKeySource) -> {
            if (!delivered.compareAndSet(false, true)) {
                return;
            }
            dispatchCompleted(listener, apiKey, errorMessage, apiKeySource);
        });
    }

    /**
     * A null listener posts nothing, which keeps the background refresh silent.
     */
    private void dispatchCompleted(AdQualityRemoteConfigListener listener, String apiKey, String errorMessage, String apiKeySource) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> listener.onCompleted(apiKey, errorMessage, apiKeySource));
    }

    /**
     * reportTo may be null; every branch checks it before dispatching, so failures of a refresh
     * are only logged or ignored.
     */
    private void postAdQualityRequest(Application application, String appKey, AdQualityRemoteConfigListener reportTo) {
        String url = Yodo1MasNetwork.buildAdQualityUrl(appKey);
        String sdkVersion = resolveSdkVersion(application);
        JSONObject body;
        try {
            // If building the body throws, no request is sent, and reportTo, if present, gets the
            // exception message or "json error".
            body = new JSONObject()
                    .put("sdk_version", sdkVersion)
                    .put("app_version", Yodo1MasUtils.getAppVersion(application));
        } catch (Exception e) {
            if (reportTo != null) {
                dispatchCompleted(reportTo, null, e.getMessage() != null ? e.getMessage() : "json error", API_KEY_SOURCE_NONE);
            }
            return;
        }
        Yodo1MasNetwork.getInstance().POST(url, body.toString(), null, new Yodo1MasNetwork.ResultCallback() {
            @Override
            public void onError(Exception e) {
                // A null exception or message falls back to the text "network error".
                String msg = e != null && e.getMessage() != null ? e.getMessage() : "network error";
                Yodo1MasLog.d(TAG, "ad_quality request error: " + msg);
                if (reportTo != null) {
                    dispatchCompleted(reportTo, null, msg, API_KEY_SOURCE_NONE);
                }
            }

            @Override
            public void onSuccess(String result, int code, String message) {
                // An empty body counts as a failure and leaves the stored body untouched.
                if (TextUtils.isEmpty(result)) {
                    if (reportTo != null) {
                        dispatchCompleted(reportTo, null, "empty response", API_KEY_SOURCE_NONE);
                    }
                    return;
                }
                String apiKey = extractAdQualityApiKeyFromResponse(result);
                boolean hasPolicyKey = !TextUtils.isEmpty(apiKey);
                // Only a body that yields a non-empty key replaces the stored one, so a response
                // without usable policies never overwrites a good fallback.
                if (hasPolicyKey) {
                    saveCache(application, result);
                }
                if (reportTo != null) {
                    if (hasPolicyKey) {
                        dispatchCompleted(reportTo, apiKey, null, API_KEY_SOURCE_REMOTE_FETCH);
                    } else {
                        dispatchCompleted(reportTo, null, "missing policy_key field", API_KEY_SOURCE_NONE);
                    }
                }
            }
        });
    }

    private static String readCache(Application application) {
        // Returns null when nothing has been stored yet, which the parser treats as no key.
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        return sharedPreferences.getString(KEY_AD_QUALITY_REMOTE_CONFIG_JSON, null);
    }

    private static void saveCache(Application application, String json) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following readCache already sees the new body.
        Yodo1MasHelper.getInstance()
                .getSharedPreferences(application)
                .edit()
                .putString(KEY_AD_QUALITY_REMOTE_CONFIG_JSON, json)
                .apply();
    }

    private static String resolveSdkVersion(Application application) {
        // A non-empty manifest metadata value named MAS_SDK_VERSION_NAME is used first; otherwise
        // the built-in SDK version is sent.
        String v = Yodo1MasUtils.getMetaData(application, "MAS_SDK_VERSION_NAME", "");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        return Yodo1MasUtils.getSdkVersion();
    }

    /**
     * 解析 {@code ad_quality} 响应，返回 {@code policies[0].policy_key}。
     * <p>
     * 不按 {@code matched_rule_id} 选取 key；仍会读取 {@code matched_rule_id}、{@code timestamp}、
     * {@code policy_name} 并记录到字段中。
     */
    private synchronized String extractAdQualityApiKeyFromResponse(String body) {
        // The record fields are reset before parsing, so values from an earlier body never survive
        // a parse that returns early.
        lastRawResponseJson = body;
        lastMatchedRuleId = null;
        lastTimestamp = 0;
        lastAdQualityApiKey = null;
        lastPolicyName = null;
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(body);
            if (root.has("matched_rule_id")) {
                String ruleId = root.optString("matched_rule_id", "");
                lastMatchedRuleId = TextUtils.isEmpty(ruleId) ? null : ruleId;
            }
            if (root.has("timestamp")) {
                lastTimestamp = root.optLong("timestamp", 0);
            }
            // Returning here keeps any rule id and timestamp already read; only the key and policy
            // name stay null.
            if (!root.has("policies")) {
                return null;
            }
            // getJSONArray throws if policies is not an array; the catch below turns that into a
            // null key.
            JSONArray arr = root.getJSONArray("policies");
            int n = arr.length();
            if (n == 0) {
                return null;
            }
            // 只取 policies 的第一项
            JSONObject first = arr.getJSONObject(0);
            // 仅当存在 key「policy_key」时取值
            if (!first.has("policy_key")) {
                return null;
            }
            // For {"policies":[{"policy_key":"k1"},{"policy_key":"k2"}]} this yields "k1"; an
            // empty policy_key yields null, so init treats it as no key.
            String value = first.optString("policy_key", "");
            lastAdQualityApiKey = TextUtils.isEmpty(value) ? null : value;
            if (first.has("policy_name")) {
                String name = first.optString("policy_name", "");
                lastPolicyName = TextUtils.isEmpty(name) ? null : name;
            }
            return lastAdQualityApiKey;
        } catch (Exception e) {
            // Any parse error also clears the rule id and timestamp set earlier, but
            // lastRawResponseJson keeps the body that failed.
            lastMatchedRuleId = null;
            lastTimestamp = 0;
            lastAdQualityApiKey = null;
            lastPolicyName = null;
            return null;
        }
    }
}
