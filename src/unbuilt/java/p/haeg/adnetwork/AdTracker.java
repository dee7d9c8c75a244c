/*
 * Ties together per-ad checks of WebView content: webAdController drives the WebView,
 * resultTracker checks the URLs and JSON it reports, and webViewHandler receives the reports.
 * Bridge events arrive through adBlockListener and go to the verifier. Verifier results come back
 * through webViewListener, which passes them to webViewHandler and the AdEventListener callback.
 * bind must come before most reporting, because report paths return early while webViewHandler is
 * null. attachHierarchy starts a hold in which incoming URLs and entries are buffered in
 * stateFlags instead of checked, until handleBlockResult replays them. stopped, set by onStopped,
 * short-circuits further checks until destroy clears it.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds all the components needed for the detection of javascript injection and data extraction
 */

public class AdTracker {


    /**
     * Buffer shared by adBlockListener and handleBlockResult. While the arity hold flag is set, it
     * stores the last location, URLs, JSON entries and the blocking switch. It is reset after a
     * replay and in destroy.
     */
    public JsWrapperFlowCache stateFlags = new JsWrapperFlowCache();

    /**
     * Receives block, stop, attach and arity notifications. destroy nulls it. While null,
     * isBlocked and isReported answer false and sendJson returns at once.
     */
    @Nullable
    public AdEventListener callback;
    /**
     * Holds the ad only weakly, and is handed to the verifier as its web view reference in bind.
     */
    public final WeakReference<Object> ownerRef;
    /**
     * Set in bind. While null, nearly every report method in both listeners does nothing.
     */
    @Nullable
    public AdSessionHandler webViewHandler;
    /**
     * Needed by checkAdRequest in sendMessage. When null, that check is skipped. destroy clears
     * it.
     */
    @Nullable
    public ImpressionTracker adHandler;

    public final WebViewAdVerifier resultTracker;
    public final AdWebViewBridge webAdController;

    /**
     * Once true, checkFeatures and checkJsonFeatures return true, sendJson and the replay in
     * handleBlockResult stop early, and ad-request checks are skipped. Only destroy sets it back
     * to false.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);

    public AdTracker(@Nullable AdEventListener callback,
                     @NonNull AdFormat adFormat,
                     @NonNull EventBus eventBus,
                     @NonNull CoroutineScope coroutineScope,
                     @NonNull Object ad,
                     @Nullable ImpressionTracker adHandler,
                     @NonNull AdRuleMatcher ruleMatcher,
                     boolean isRefreshable) {

        this.callback = callback;
        this.ownerRef = new WeakReference<>(ad);
        this.adHandler = adHandler;

        // adBlockListener and webViewListener are field initializers, which run before the
        // constructor body, so both are non-null when passed here.
        this.resultTracker = new WebViewAdVerifier(ruleMatcher, webViewListener);
        this.webAdController = new AdWebViewBridge(adBlockListener, adFormat, eventBus, coroutineScope, isRefreshable);
    }


    @Nullable
    public AdResult getAdResult() {
        return resultTracker.getAdResult();
    }

    public @Nullable WebView getWebView() {
        return webAdController.getWebView();
    }

    public void clearResult() {
        resultTracker.release();
    }

    public void bind(AdConfig config, @Nullable AdSessionHandler webViewHandler) {
        this.webViewHandler = webViewHandler;
        // Registers stopListener, so a stop from the session handler resets the bridge the same
        // way stopAd does.
        webViewHandler.setStopListener(stopListener);
        webAdController.bind(config);
        resultTracker.setConfig(config);
        // The verifier receives ownerRef, the weak reference to the ad object.
        resultTracker.setWebViewRef(ownerRef);
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void stopAd() {
        if (webAdController == null)
            return;
        webAdController.reset();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void destroy() {
        // Final blocked URLs are pushed to the handler before it is released and dropped.
        if (webViewHandler != null) {
            if (resultTracker != null) {
                webViewHandler.setBlockedUrls(resultTracker.blockedUrls);
            }
            webViewHandler.release();
            webViewHandler = null;
        }
        if (webAdController != null) {
            webAdController.release();
        }
        if (resultTracker != null) {
            resultTracker.reset();
        }
        adHandler = null;
        if (ownerRef != null) {
            ownerRef.clear();
        }
        callback = null;
        stateFlags.reset();
        // stateFlags and stopped are reset last, after all collaborators are released and
        // references cleared.
        stopped.set(false);

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void pauseAd() {
        if (webAdController != null) {
            webAdController.pause();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void resumeAd() {
        if (webAdController == null)
            return;
        webAdController.resume();
    }

    /**
     * Detects whether the list of Urls being loaded into the webview contains any of the rules or not
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean shouldBlock(Set<String> loadedURLs) {
        if (webAdController == null)
            return false;
        return webAdController.shouldBlock(loadedURLs);
    }


    public void attachWebView(@NonNull WebView webView) {
        if (webAdController == null) {
            return;
        }
        webAdController.attachWebView(webView);
        // The callback is told only after the bridge has the WebView.
        if (callback != null) {
            callback.onWebViewAttached();
        }
    }

    public void setDelay(long delayUntilNextSignal) {
        if (webViewHandler == null)
            return;
        webViewHandler.setDelay(delayUntilNextSignal);
    }

    public void setClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        if (webViewHandler == null)
            return;
        webViewHandler.setClickThreshold(clickThresholdItem);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void handleBlockResult(WeakReference<WebView> webView, String context, String paramsJson) throws JSONException {
        // Only the first arity detection is handled. The detected flag blocks re-entry until
        // stateFlags is reset.
        if (stateFlags.getArityWasDetectedFlag().get()) {
            return;
        }
        if (callback != null) {
            callback.onArityElementFound(context, paramsJson);
        }
        stateFlags.getArityWasDetectedFlag().set(true);
        // The hold is lifted before the replay, so sendMessage and checkJsonFeatures below take
        // their normal paths instead of buffering again.
        stateFlags.getArityHoldFlag().set(false);

        // Replays the buffered location and the triggered-from-wrapper flag.
        adBlockListener.sendMessage(webView, stateFlags.getLocation(), stateFlags.isTriggeredFromJsWrapper());
        // && binds tighter than ||, so this reads (callback present and blocked) or stopped.
        // Returning here also skips the stateFlags reset.
        if (callback != null && callback.isBlocked() || stopped.get()) {
            return;
        }

        // Replays buffered JSON entries into the verifier. Its boolean result is not used.
        adBlockListener.checkJsonFeatures(webView, stateFlags.isBlockingEnabled(), stateFlags.getEntriesJsonArray());
        stateFlags.reset();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void attachHierarchy() {
        webAdController.attachHierarchy();
        // The hold starts after the bridge attaches the hierarchy, so later bridge events are
        // buffered until handleBlockResult.
        stateFlags.getArityHoldFlag().set(true);
    }

    public final WebViewBridge adBlockListener = new WebViewBridge() {
        @Override
        public void sendMessage(WeakReference<WebView> webView, @Nullable String url, boolean isTriggeredFromJsWrapper) {
            if (webViewHandler == null) {
                return;
            }
            // In hold mode only the newest URL is kept, since setLocation overwrites. The
            // triggered flag is forced to true whatever was passed. Example: URLs a then b arrive
            // during a hold, and only b is replayed.
            if (stateFlags.getArityHoldFlag().get()) {
                stateFlags.setLocation(url);
                stateFlags.setTriggeredFromJsWrapper(true);
                return;
            }
            webViewHandler.reportUrl(webView, url, isTriggeredFromJsWrapper);
            // The ad request check runs only when an ad handler exists, the ad is not blocked, and
            // the tracker is not stopped.
            if (adHandler != null && (callback == null || !callback.isBlocked()) && !stopped.get()) {
                resultTracker.checkAdRequest(webView, adHandler);
            }
        }

        @Override
        public boolean checkFeatures(WeakReference<WebView> webView, boolean isBlockingEnabled, Set<String> entries) {
            // Results: false when blocking is off, true when already blocked or stopped, false
            // while buffering, otherwise the verifier's answer.
            if (!isBlockingEnabled) {
                return false;
            }
            if ((callback != null && callback.isBlocked()) || stopped.get()) {
                return true;
            }

            if (stateFlags.getArityHoldFlag().get()) {
                stateFlags.addUrls(entries);
                stateFlags.setBlockingEnabled(isBlockingEnabled);
                return false;
            }

            return resultTracker.checkUrls(webView, entries);
        }

        @Override
        public void sendJson(WeakReference<WebView> webView, boolean isBlockingEnabled, String jsonEntries) throws JSONException {
            // Unlike checkFeatures, a null callback also ends the call here, as do a block,
            // disabled blocking or a stop.
            if (callback == null || callback.isBlocked() || !isBlockingEnabled || stopped.get()) {
                return;
            }

            if (stateFlags.getArityHoldFlag().get()) {
                stateFlags.addEntriesFromString(jsonEntries);
                stateFlags.setBlockingEnabled(isBlockingEnabled);
                // An entry containing arity_element_found ends the hold. The first array element's
                // args supplies elementId as context and tag.tag as tag info, and URLs extracted
                // from that tag are buffered. A parse error is logged, and handleBlockResult still
                // runs with whatever values were read, "" by default.
                if (jsonEntries != null && jsonEntries.contains("arity_element_found")) {
                    String context = "";
                    String tagInfo = "";
                    try {
                        JSONObject tag = new JSONArray(jsonEntries).getJSONObject(0)
                                .getJSONObject("args");
                        context = tag.getString("elementId");
                        tagInfo = tag.getJSONObject("tag").optString("tag");
                        Set<String> urls = JsResponses.extractUrls(tagInfo, ConfigManager.getInstance().getJsConfig());
                        stateFlags.addUrls(urls);
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                    handleBlockResult(webView, context, tagInfo);
                }
            } else {
                // Outside a hold the JSON goes straight to the verifier.
                resultTracker.checkJsonAds(webView, jsonEntries);
            }

        }

        @Override
        public boolean checkJsonFeatures(WeakReference<WebView> webView, boolean isBlockingEnabled, JSONArray jsonEntries) throws JSONException {
            if (!isBlockingEnabled) {
                return false;
            }
            if ((callback != null && callback.isBlocked()) || stopped.get()) {
                return true;
            }

            if (stateFlags.getArityHoldFlag().get()) {
                stateFlags.addEntries(jsonEntries);
                stateFlags.setBlockingEnabled(isBlockingEnabled);
                return false;
            }
            return resultTracker.verifyUrls(webView, jsonEntries);
        }

        @Override
        public void evaluateScript(String script) {
            if (callback != null) {
                callback.evaluateScript(script);
            }
        }

        @Override
        public void clear() {
            // A clear request from the bridge tears down the whole tracker.
            destroy();
        }

        @Override
        public void onLoadStarted() {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.onLoadStarted();
        }

        @Override
        public void onLoadFinished() {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.onLoadFinished();
        }

        @Override
        public void onRefresh() {
            if (webViewHandler == null) {
                return;
            }
            // The session handler is told first. The previous verification result is then dropped,
            // and the callback hears a fresh attach.
            webViewHandler.onRefresh();
            resultTracker.release();
            if (callback != null) {
                callback.onWebViewAttached();
            }
        }

        @Override
        public void syncBlockedUrls() {
            if (webViewHandler == null) {
                return;
            }
            // Syncing is skipped during a hold.
            if (stateFlags.getArityHoldFlag().get()) {
                return;
            }

            webViewHandler.setBlockedUrls(resultTracker.blockedUrls);
        }

        @Override
        public void attachWebView(WeakReference<WebView> wv) {
            // A WebView reported by the bridge is handed to the verifier to check for ads.
            resultTracker.checkAds(wv);
        }
    };

    public final WebViewListener webViewListener = new WebViewListener() {
        @Override
        public boolean isReported() {
            // False when no callback is set.
            return callback != null && callback.isReported();
        }

        @Override
        public boolean isBlocked() {
            return callback != null && callback.isBlocked();
        }

        @Override
        public void onStopped() {
            // stopped is set before the callback runs, so any checks it triggers already see the
            // stop.
            stopped.set(true);
            if (callback != null) {
                callback.onStopped();
            }
        }

        @Override
        public void onAdBlocked(WeakReference<WebView> ref, Set<AdBlockReason> reason, String name, String reasonName) {
            if (callback != null) {
                callback.onAdBlocked(ref, reason, name, reasonName);
            }
        }

        @Override
        public void onAdBlockedWithUniqueReasons(WeakReference<WebView> ref, Set<AdBlockReason> reason, Set<AdBlockReason> unique, String name, String reasonName) {
            if (callback != null) {
                callback.onAdBlockedWithUniqueReasons(ref, reason, unique, name, reasonName);
            }
        }

        @Override
        public void onBlockedUrls(WeakReference<WebView> ref, List<BlockedUrl> blockedUrls, DelayedAction result) {
            if (webViewHandler == null) {
                return;
            }
            // When the bridge is idle, a sendMessage with a null URL and the triggered flag set
            // goes out first. During a hold, that call is buffered instead.
            if (webAdController.isIdle()) {
                adBlockListener.sendMessage(ref, null, true);
            }
            // The verifier's full blocked list is synced before this batch is reported.
            webViewHandler.setBlockedUrls(resultTracker.blockedUrls);
            webViewHandler.reportBlockedUrls(ref, blockedUrls, result);
        }

        @Override
        public void onUrlCheckResult(WeakReference<WebView> ref, List<BlockedUrl> blockedUrls, boolean isBlocked, boolean isTriggeredFromJsWrapper) {
            if (webViewHandler == null) {
                return;
            }
            // The final argument to reportUrlCheckResult is always null from this path.
            webViewHandler.reportUrlCheckResult(ref, blockedUrls, isBlocked, isTriggeredFromJsWrapper, null);
        }

        @Override
        public void onWebViewDetected(WeakReference<WebView> ref) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportWebView(ref);
        }

        @Override
        public void onActions(WeakReference<WebView> webView, String actions) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportActions(webView, actions);
        }

        @Override
        public void onMessage(JSONObject msg) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportMessage(msg);
        }

        @Override
        public void onScrollingMap(JSONObject scrollingMap) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportScrollingMap(scrollingMap);
        }

        @Override
        public void onFingerprint(JSONObject fingerprint) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportFingerprint(fingerprint);
        }

        @Override
        public void onViewportInfo(JSONObject viewportInfo) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportViewportInfo(viewportInfo);
        }

        @Override
        public void onBehavior(WeakReference<WebView> webView, JSONObject behavior) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportBehavior(webView, behavior);
        }

        @Override
        public void onEngagementEvent(JSONObject engagementEvent) {
            if (webViewHandler == null) {
                return;
            }
            webViewHandler.reportEngagementEvent(engagementEvent);
        }
    };


    public final StopListener stopListener = new StopListener() {
        @Override
        public void onStop() {
            if (webAdController == null)
                return;
            // A stop from the session handler resets the bridge, the same as stopAd.
            webAdController.reset();

        }
    };

}
