/*
 * Runs the content, request and loaded URLs of an ad WebView through an AdRuleMatcher and turns
 * its verdicts into block or report callbacks, while forwarding script messages (Amazon args,
 * MRAID, mute and debug events) that arrive in the same URL batches. checkAds and checkAdRequest
 * handle one verdict each through applyVerdict; checkUrls and checkJsonAds build a JSON array of
 * entries for verifyUrls, which sorts them, evaluates unseen URLs and reports the batch.
 * checkedUrls, blockedUrls, adResult and the first block and report verdicts are shared by all
 * paths. Block verdicts go to onBlockDecisions with a DelayedAction that sends the final block
 * events when run, while reports go out at once.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Checks the ad URLs found in a WebView and passes block and report
 * verdicts on through the callback methods
 * 
 **/
public class WebViewAdVerifier {

    /**
     * Html of the last Amazon entry parsed by verifyUrls; handleAmazonAds passes it on only when
     * non-empty.
     */
    public String html;
    /**
     * Supplies the ad SDK for evaluation and for the SDK info set on verdicts; set by setConfig.
     */
    public AdAdapterState config;

    /**
     * URLs that got a BLOCK_ONLY, BLOCK_AND_SEND or REPORT_AND_SEND verdict; verifyUrls does not
     * evaluate them again.
     */
    public final SafeSet<String> checkedUrls = new SafeSet<>();
    /**
     * verifyUrls adds every URL it takes for checking here before any verdict, so later batches
     * and checkUrls drop those URLs whatever their verdict was.
     */
    public SafeSet<String> blockedUrls = new SafeSet<>();

    /**
     * Collects block and report reasons across all calls and holds the ad state, which starts at
     * UNKNOWN.
     */
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);

    public AdRuleMatcher adEngine;

    public VerificationCallback callback;

    /**
     * Once set, checkAds, checkAdRequest, checkUrls, checkJsonAds and verifyUrls all return early;
     * neither release nor reset clears it.
     */
    public AdBlockDecision firstBlockedVerdict = null;
    /**
     * verifyUrls reads this before a batch, so onReportDecisions is sent only for the first
     * reporting batch.
     */
    public AdBlockDecision firstReportedVerdict = null;
    /**
     * Limits checkAdRequest to one evaluation per verifier; only reset clears it.
     */
    public boolean requestStarted = false;
    public WeakReference<Object> webViewRef = null;

    public WebViewAdVerifier(AdRuleMatcher adEngine, VerificationCallback callback) {
        // A null engine is replaced with a new AdRuleMatcher, so checks start with a non-null
        // engine.
        this.adEngine = adEngine != null ? adEngine : new AdRuleMatcher();
        this.callback = callback;
    }

    /**
     * Keeps the callback, engine, config and stored verdicts. reset, by contrast, also shuts the
     * engine down and drops the callback, after which the notify helpers do nothing and verifyUrls
     * stops at its engine check.
     */
    public void release() {
        checkedUrls.clear();
        blockedUrls.clear();
        adEngine.clearCache();
        adResult.releaseResources();
    }

    public void reset() {
        callback = null;

        checkedUrls.clear();
        blockedUrls.clear();

        if (adEngine != null) {
            adEngine.shutdown();
            adEngine = null;
        }

        requestStarted = false;
        adResult.releaseResources();

        config = null;
        webViewRef = null;
    }


    /**
     * Each helper forwards only while a callback is set, so after reset script messages are
     * dropped.
     */
    public final void notifyDebug(JSONObject msg) {
        if (callback != null) {
            callback.onDebugMessage(msg);
        }
    }

    public final void notifyEvent(JSONObject msg) {
        if (callback != null) {
            callback.onAmazonArgs(msg);
        }
    }

    public final void notifyJsTest(JSONObject msg) {
        if (callback != null) {
            callback.onJsTestEvent(msg);
        }
    }

    public final void notifyMuteDebug(JSONObject msg) {
        if (callback != null) {
            callback.onMuteAdsDebug(msg);
        }
    }

    public final void notifyMuteAds(JSONObject msg) {
        if (callback != null) {
            callback.onMuteAds(msg);
        }
    }

    public final void sendMraidEvent(WeakReference<WebView> webViewRef, JSONObject msg) {
        if (callback != null) {
            callback.onMraidEvent(webViewRef, msg);
        }
    }


    /**
     * Passes the html saved from the last Amazon entry along with the WebView reference.
     */
    public final void handleAmazonAds(WeakReference<WebView> webViewRef) {
        if (!TextUtils.isEmpty(html)) {
            if (callback != null) {
                callback.onAmazonHtml(webViewRef, html);
            }
        }
    }

    /* <----------------------- URL Checking ---------------------------> */


    public void checkAds(WeakReference<WebView> webViewRef) {
        // Any exception during evaluation is logged, not thrown.
        try {
            // Stops once a block verdict exists or the WebView has been collected.
            if (firstBlockedVerdict != null || webViewRef == null || webViewRef.get() == null) return;
            if (callback != null && callback.isBlocked()) return;

            // Reads config directly, so setConfig must have run first or the call ends in the
            // catch.
            AdBlockDecision verdict = adEngine.evaluateWebView(config.getAdSdk(), config.extractWebViewContent(webViewRef));
            // A result without a verdict records nothing.
            if (!verdict.hasVerdict()) return;

            if (config != null) {
                verdict.setSdkInfo(AdSdkRegistry.resolve(config.getAdSdk()));
            }

            applyVerdict(verdict, webViewRef);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void checkAdRequest(WeakReference<WebView> webViewRef, ImpressionTracker request) {
        if (requestStarted || firstBlockedVerdict != null || webViewRef == null || webViewRef.get() == null)
            return;
        if (callback != null && callback.isBlocked()) return;
        if (adEngine == null) return;

        // Set before evaluation, so a request that yields no verdict still uses up the one check.
        requestStarted = true;

        // Unlike in checkAds, nothing here catches exceptions.
        AdBlockDecision verdict = adEngine.evaluateRequest(request);
        if (!verdict.hasVerdict()) return;

        if (config != null) {
            verdict.setSdkInfo(AdSdkRegistry.resolve(config.getAdSdk()));
        }

        applyVerdict(verdict, webViewRef);
    }

    public final void applyVerdict(AdBlockDecision verdict, WeakReference<WebView> webViewRef) {
        // Handles a single verdict from checkAds or checkAdRequest.
        List<AdBlockDecision> decisions = new ArrayList<>();
        decisions.add(verdict);

        switch (verdict.getAction()) {
            case BLOCK_AND_SEND:
                if (firstBlockedVerdict == null) {
                    firstBlockedVerdict = verdict;
                }
                // The reason is stored even with no callback, but the BLOCKED state is set only
                // when the delayed action runs.
                adResult.blockReasons.add(verdict.getReason());

                if (callback == null) return;

                // The delayed action checks the callback again, since reset may clear it first,
                // and reports every reason in adResult, not just this verdict's.
                callback.onBlockDecisions(webViewRef, decisions, new DelayedAction(() -> {
                    if (callback == null) return;
                    if (!adResult.blockReasons.isEmpty()) {
                        callback.onBlockStarted();
                        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED, null);
                        callback.onAdBlocked(webViewRef, adResult.blockReasons, null, null);
                    }
                }));

                break;

            case REPORT_AND_SEND:
                if (firstReportedVerdict == null) {
                    firstReportedVerdict = verdict;
                }
                adResult.reportReasons.add(verdict.getReason());
                // Unlike blocking, the REPORTED state is set at once, whether or not a callback
                // exists.
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED, null);

                if (callback == null) return;

                // Both report callbacks fire for every report verdict here; verifyUrls applies a
                // first-report test that this path does not.
                callback.onReportDecisions(webViewRef, decisions, false, false);
                callback.onAdReported(webViewRef, adResult.blockReasons, adResult.reportReasons, null, null);
                break;
        }
    }

    public boolean checkUrls(WeakReference<WebView> webViewRef, Set<String> urls) {
        // A stored block returns true without looking at the URLs.
        if (firstBlockedVerdict != null || (callback != null && callback.isBlocked())) {
            return true;
        }

        if (webViewRef == null || webViewRef.get() == null || urls == null || urls.isEmpty()) {
            return false;
        }

        // Example: urls {a, b} with a already in blockedUrls give one entry {"url": "b"} with no
        // type, so verifyUrls treats it as a plain URL.
        Set<String> notBlockedIframeUrls = new HashSet<>(urls);
        notBlockedIframeUrls.removeAll(blockedUrls.values());

        if (notBlockedIframeUrls.isEmpty()) {
            return false;
        }

        try {
            JSONArray urlsInfo = new JSONArray();

            for (String url : notBlockedIframeUrls) {
                JSONObject urlInfo = new JSONObject();
                urlInfo.put("url", url);
                urlsInfo.put(urlInfo);
            }

            return verifyUrls(webViewRef, urlsInfo);

        } catch (JSONException ignored) {
        }

        return false;
    }

    public void checkJsonAds(WeakReference<WebView> webViewRef, String jsonString) {
        // jsonString must not be null. Text starting with "null" is skipped, as is malformed JSON,
        // and verifyUrls' result is discarded.
        if (webViewRef == null || jsonString.startsWith("null") || firstBlockedVerdict != null) {
            return;
        }

        if (callback != null && callback.isBlocked()) {
            return;
        }

        try {
            JSONArray info = new JSONArray(jsonString);
            verifyUrls(webViewRef, info);
        } catch (JSONException ignored) {
        }
    }

    // Central function of the module that processing of checking ads and send events to formats
    public boolean verifyUrls(WeakReference<WebView> webViewRef, JSONArray urlsInfo) {
        if (firstBlockedVerdict != null || (callback != null && callback.isBlocked())) {
            return true;
        }

        // Taken before this batch, so a report from this batch still counts as the first one.
        boolean reportedBefore = firstReportedVerdict != null;

        if (webViewRef == null || webViewRef.get() == null || urlsInfo.length() < 1) {
            return false;
        }

        // Becomes true when a URL gets BLOCK_ONLY or BLOCK_AND_SEND, or was already checked; a
        // batch containing only reports returns false.
        boolean callEachTimeNotify = false;

        try {
            Set<String> urls = new HashSet<>();
            JSONArray needCheckUrlsInfo = new JSONArray();

            // In this first pass, script messages are forwarded and dropped, and other entries are
            // queued for the second pass unless their URL is in blockedUrls.
            for (int i = 0; i < urlsInfo.length(); i++) {
                JSONObject urlInfo = urlsInfo.getJSONObject(i);
                String url = urlInfo.optString("url");
                String urlType = urlInfo.optString("type", "");

                if (urlType.equalsIgnoreCase("amazon")) {
                    try {
                        // The Amazon args are a JSON string; a bad one is logged and only this
                        // entry is skipped.
                        String argsString = urlInfo.getString("args");
                        JSONObject argsObj = new JSONObject(argsString);
                        notifyEvent(argsObj);
                        html = argsObj.optString("html");
                        for (String amazonExtractedUrl : JsResponses.extractUrls(html, ConfigManager.getInstance().getUrlPatterns())) {
                            if (!blockedUrls.contains(amazonExtractedUrl)) {
                                urls.add(amazonExtractedUrl);
                                JSONObject urlInfoJson = new JSONObject();
                                urlInfoJson.put("url", amazonExtractedUrl);
                                needCheckUrlsInfo.put(urlInfoJson);
                            }
                        }
                        // The Amazon entry itself is queued, but its own url is not added to urls.
                        // A batch holding only Amazon html with no new URLs therefore returns
                        // false at the empty check below.
                        needCheckUrlsInfo.put(urlInfo);
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                }
                // Mraid ads
                else if (urlType.equalsIgnoreCase("mraid_expand") || urlType.equalsIgnoreCase("mraid_resize")) {
                    sendMraidEvent(webViewRef, urlInfo);
                }
                // Script messages
                else if (urlType.equalsIgnoreCase("mute_html_ads")) {
                    // Uses getJSONObject, so a mute message without args throws and the outer
                    // catch ends the whole batch with false.
                    notifyMuteAds(urlInfo.getJSONObject("args"));
                } else if (urlType.equalsIgnoreCase("mute_html_ads_debug")) {
                    notifyMuteDebug(urlInfo.getJSONObject("args"));
                } else if (urlType.equalsIgnoreCase(LogCategory.TAG_DEBUG.toString())) {
                    notifyDebug(urlInfo.optJSONObject("args"));
                } else if (urlType.equalsIgnoreCase("js_test_event")) {
                    notifyJsTest(urlInfo.optJSONObject("args"));
                } else if (!blockedUrls.contains(url)) {
                    urls.add(url);
                    needCheckUrlsInfo.put(urlInfo);
                }
            }

            if (urls.isEmpty()) {
                return false;
            }

            // Recorded before evaluation, so URLs that get no verdict are not taken again either.
            blockedUrls.addAll(urls);

            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportedReasons = new HashSet<>();
            List<AdBlockDecision> blockDecisions = new ArrayList<>();
            List<AdBlockDecision> reportedDecisions = new ArrayList<>();

            // The first non-empty tracker code and fail function name among the verdicts go to the
            // block or report callback.
            String firstMvTrackerCode = null;
            String firstMvFailFuncName = null;
            // Set only by BLOCK_ONLY verdicts; it leads to onResourceDropped.
            boolean callOnResourceDroppedOnlyForUnwantedHtml = false;

            for (int i = 0; i < needCheckUrlsInfo.length(); i++) {
                JSONObject urlInfo = needCheckUrlsInfo.getJSONObject(i);

                String url = urlInfo.optString("url");
                String type = urlInfo.optString("type");

                if (!checkedUrls.contains(url)) {
                    if (adEngine == null) {
                        // With no engine, as after reset, the batch ends here with false and no
                        // callback.
                        return false;
                    }

                    AdBlockDecision verdict = adEngine.evaluateUrl(url, urlInfo.optString("type", null));

                    if (config != null) {
                        verdict.setSdkInfo(AdSdkRegistry.resolve(config.getAdSdk()));
                    }

                    switch (verdict.getAction()) {
                        // Drops the resource quietly: no decision or reason is recorded.
                        case BLOCK_ONLY: {
                            checkedUrls.add(url);

                            if (TextUtils.isEmpty(firstMvTrackerCode)) {
                                firstMvTrackerCode = verdict.getTrackerCode();
                            }
                            if (TextUtils.isEmpty(firstMvFailFuncName)) {
                                firstMvFailFuncName = verdict.getFailFuncName();
                            }
                            callEachTimeNotify = true;
                            callOnResourceDroppedOnlyForUnwantedHtml = true;
                            break;
                        }

                        case BLOCK_AND_SEND: {
                            // Stored at once, so calls made before the delayed action runs already
                            // return early.
                            if (firstBlockedVerdict == null) {
                                firstBlockedVerdict = verdict;
                            }
                            checkedUrls.add(url);
                            blockDecisions.add(verdict);
                            blockReasons.add(verdict.getReason());

                            if (TextUtils.isEmpty(firstMvTrackerCode)) {
                                firstMvTrackerCode = verdict.getTrackerCode();
                            }

                            if (TextUtils.isEmpty(firstMvFailFuncName)) {
                                firstMvFailFuncName = verdict.getFailFuncName();
                            }
                            callEachTimeNotify = true;
                            break;
                        }

                        case REPORT_AND_SEND: {
                            if (firstReportedVerdict == null) {
                                firstReportedVerdict = verdict;
                            }
                            checkedUrls.add(url);
                            reportedReasons.add(verdict.getReason());
                            reportedDecisions.add(verdict);

                            if (TextUtils.isEmpty(firstMvTrackerCode)) {
                                firstMvTrackerCode = verdict.getTrackerCode();
                            }
                            if (TextUtils.isEmpty(firstMvFailFuncName)) {
                                firstMvFailFuncName = verdict.getFailFuncName();
                            }
                        }
                    }

                } else {
                    // already checked URLs skip the amazon handling below
                    callEachTimeNotify = true;
                    continue;
                }

                // Applies only to Amazon entries that were evaluated in this batch.
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("amazon")) {
                    handleAmazonAds(webViewRef);
                }
            }

            // Without a callback, the batch's reasons are not added to adResult, though the first
            // verdicts, checkedUrls and blockedUrls are already updated.
            if (callback == null) return callEachTimeNotify;

            adResult.blockReasons.addAll(blockReasons);
            adResult.reportReasons.addAll(reportedReasons);

            // If we had some URLs to block then we notify that
            if (!blockDecisions.isEmpty()) {
                // Copied into locals that are never reassigned, so the lambda can capture them.
                String trackerCode = firstMvTrackerCode;
                String failFuncName = firstMvFailFuncName;

                callback.onBlockDecisions(
                        webViewRef,
                        blockDecisions,
                        new DelayedAction(() -> finishBlocking(blockReasons, webViewRef, trackerCode, failFuncName, reportedDecisions, reportedBefore, reportedReasons))
                );

                return callEachTimeNotify;
            }

            // If we have some URLs to report
            if (!reportedDecisions.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED, null);
                // onReportDecisions goes out only for the first reporting batch, and only if the
                // callback has not already sent a report.
                if (!reportedBefore) {
                    if (!callback.isReportSent()) {
                        callback.onReportDecisions(webViewRef, reportedDecisions, false, false);
                    }
                }
            }
            if (callOnResourceDroppedOnlyForUnwantedHtml) {
                callback.onResourceDropped(webViewRef);
            }

            // The block set is empty here, since any block verdict returned above; for example,
            // one REPORT_AND_SEND URL gives onAdReported an empty set and its one reason.
            if (!reportedReasons.isEmpty()) {
                callback.onAdReported(webViewRef, blockReasons, reportedReasons, firstMvTrackerCode, firstMvFailFuncName);
            }

        } catch (JSONException e) {
            // A JSON error keeps whatever flag value was reached so far.
            ErrorLogger.log(e);
        }

        return callEachTimeNotify;
    }

    private void finishBlocking(
            Set<AdBlockReason> blockReasons,
            WeakReference<WebView> webViewRef,
            String firstMvTrackerCode,
            String firstMvFailFuncName,
            List<AdBlockDecision> reportedDecisions,
            boolean reportedBefore,
            Set<AdBlockReason> reportedReasons
    ) {
        // Runs when the DelayedAction fires; reset may have cleared the callback in the meantime.
        if (callback == null) return;

        // Sends this batch's block reasons, not all those in adResult as applyVerdict's action
        // does.
        if (!blockReasons.isEmpty()) {
            callback.onBlockStarted();
            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED, null);
            callback.onAdBlocked(webViewRef, blockReasons, firstMvTrackerCode, firstMvFailFuncName);
        } else if (!reportedDecisions.isEmpty()) {

            if (!reportedBefore) {
                if (!callback.isReportSent()) {
                    callback.onReportDecisions(webViewRef, reportedDecisions, false, false);
                }
            }

            adResult.changeAdStateIfNeeded(AdStateResult.REPORTED, null);
            callback.onAdReported(webViewRef, blockReasons, reportedReasons, firstMvTrackerCode, firstMvFailFuncName);
        }
    }

    public void setConfig(AdAdapterState config) {
        this.config = config;
    }

    public AdResult getAdResult() {
        return adResult;
    }

    public void setWebViewRef(WeakReference<Object> webViewRef) {
        this.webViewRef = webViewRef;
    }

}
