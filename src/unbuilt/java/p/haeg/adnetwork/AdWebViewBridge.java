/*
 * Finds an ad WebView (from a banner container's hierarchy or a view handed in), optionally polls
 * until its page has content, then injects a tag script built from remote settings and reads the
 * page's reply. The reply's tag, location and entries go to the WebViewBridge controller, and the
 * page is then followed either over a WebMessage channel (when the WebView version is at least 85)
 * or by polling `window.getEntries()` with a growing delay. All of this shares the `webView`
 * field, the `enabled`/`destroyed`/`busy` flags and a four-thread scheduler whose futures collect
 * in `pendingTasks`. `bind` or `start` must supply the tag before tracking can begin. Once
 * `destroy` or `onTerminate` shuts the scheduler down, every scheduling method returns without
 * doing anything.
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a handler for ad web views: injects the tag script and forwards what it collects to the bridge.
 */
public class AdWebViewBridge {

    // Core dependencies and capabilities
    public WebViewBridge adController;
    /**
     * When true, `startTracking` polls the page for content before injecting instead of injecting
     * at once; `isIdle` also depends on it.
     */
    public final boolean delayedRetry;
    public WebViewTagExtractor jobRunner;
    public WebView webView;
    public AdAdapterState adListener;
    public final AdFormat adFormat;
    public EventBus adOptions;
    public String clientTag;
    public WebViewClientWrapper webViewClient;

    // Message channel
    public WebMessagePort messagePort;
    public WebMessagePort channelPort;

    // Thread management
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    /**
     * Holds the futures of the content checks, entry polls and port setups so that `resetState`,
     * `destroy` and `onTerminate` can cancel them together.
     */
    public final List<Future<?>> pendingTasks = new ArrayList<>();
    public HierarchyTracker hierarchyListener;
    public ScheduledFuture<?> delayedTask;

    // State trackers
    public int retryCount = 0;
    public int attemptIndex = 0;
    /**
     * `enabled` gates every tracking entry point; `destroyed` stops pending polls from acting.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Becomes true once the injected script has answered, which keeps `injectBridgeScript` from
     * injecting again until `resetState` or a view swap clears it.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Counts failed channel creations, with at most five retries; `closePorts` puts it back to
     * zero.
     */
    public int portRetries = 0;
    /**
     * Set only by `enable()` and cleared by `destroy()`; while true, the tag script goes through
     * `encrypt` before `buildScript` wraps it.
     */
    public final AtomicBoolean payloadEncrypted = new AtomicBoolean(false);

    // Hierarchy watcher
    public final ViewGroup.OnHierarchyChangeListener hierarchyObserver = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // `checkView` is true only when the added child holds a WebView that differs from the
            // current one and tracking has started, so views that are already tracked are not
            // reported twice.
            if (checkView(child)) {
                TaskExecutor.getInstance().submit(new DelayedAction(() -> {
                  AdAdapterState listener = getListener(AdWebViewBridge.this);
                  if (getEnabled(AdWebViewBridge.this).get() && listener != null) {
                    listener.onAdLoaded(getWebView(AdWebViewBridge.this));
                    // Uses the listener captured just above for the bidding flag. Only a non-empty
                    // set of values found in the child is passed on to `checkFeatures`.
                    ViewScanner.awaitChildren(child, 10, (active) -> {
                    WebViewBridge webBridge = getAdController(AdWebViewBridge.this);
                    if (webBridge != null &&
                        getListener(AdWebViewBridge.this) != null &&
                        !active.isEmpty()) {
                      webBridge.checkFeatures(new WeakReference<>(getWebView(AdWebViewBridge.this)),
                       listener.isBiddingEnabled(), active);
                    }
                    });
                  }
                }));
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    };

    // Bridge callback handlers
    public final BridgeCallback bridgeCallback = new BridgeCallback() {
        @Override
        public void onUriMessage(Uri markup) {
            // URI and string messages both end in `handleMessage`, which also ignores null.
            if (markup != null) { handleLoadUrl(AdWebViewBridge.this, markup.toString()); }
        }

        @Override
        public void onStringMessage(String markup) { handleLoadUrl(AdWebViewBridge.this, markup); }

        @Override
        public void onTerminate(SearchTask trigger) {
            // The flags are flipped before anything is cancelled, so any task already running sees
            // `enabled` false or `destroyed` true and stops before touching the view.
            getEnabled(AdWebViewBridge.this).set(false);
            getDestroyed(AdWebViewBridge.this).set(true);
            for (int i = 0; i < getPendingTasks(AdWebViewBridge.this).size(); i++) {
                if (getPendingTasks(AdWebViewBridge.this).get(i) != null) {
                    ((Future<?>) getPendingTasks(AdWebViewBridge.this).get(i)).cancel(true);
                }
            }
            getPendingTasks(AdWebViewBridge.this).clear();
            getExecutor(AdWebViewBridge.this).shutdownNow();
            if (getListener(AdWebViewBridge.this) != null && getListener(AdWebViewBridge.this).getContainer() != null) {
                if (getHierarchyListener(AdWebViewBridge.this) != null) {
                    getHierarchyListener(AdWebViewBridge.this).release();
                    setHierarchyListener(AdWebViewBridge.this, null);
                }
                getListener(AdWebViewBridge.this).getContainer().setOnHierarchyChangeListener(null);
            }
            // On the port path (version 85 or above), release waits on the page closing its port.
            // Otherwise the view is dropped at once, and only this branch unregisters the trigger.
            if (getWebView(AdWebViewBridge.this) != null && isSupportedWebViewFor(AdWebViewBridge.this)) {
                AdWebViewBridge.closeBridge(AdWebViewBridge.this);
            } else {
                setWebView(AdWebViewBridge.this, null);
                if (trigger != null) {
                    TaskExecutor.getInstance().unregister(trigger);
                }
            }
        }

        @Override
        public void onReset() {
          // Runs 10 ms later on the TaskExecutor. It gives the WebView its wrapped client back,
          // clears the controller and listener, and resets state with the tag cleared, so a later
          // `bind` or `start` must fetch the tag again.
          TaskExecutor.getInstance().schedule(new DelayedAction(() -> {
            if (AdWebViewBridge.getClientHandler(AdWebViewBridge.this) != null) {
              AdWebViewBridge.getClientHandler(AdWebViewBridge.this).release();
              setWebViewClient(AdWebViewBridge.this, null);
            }
            AdWebViewBridge.getPlaceholder(AdWebViewBridge.this);
            if (AdWebViewBridge.getAdController(AdWebViewBridge.this) != null) {
              AdWebViewBridge.getAdController(AdWebViewBridge.this).clear();
            }
            setAdController(AdWebViewBridge.this, null);
            setListener(AdWebViewBridge.this, null);
            resetState(AdWebViewBridge.this, true); }
          ), 10, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * The WebView, listener and tag are not set here; `bind`, `start` or `onWebViewSet` supply
     * them before anything is tracked.
     */
    public AdWebViewBridge(
        WebViewBridge bridgeController, AdFormat adFormat, EventBus settings, CoroutineScope osScope, boolean isDelayed) {
        this.adController = bridgeController;
        this.adFormat = adFormat;
        this.delayedRetry = isDelayed;
        this.jobRunner = new WebViewTagExtractor(osScope);
    }

    // Environment status checkers
    public final boolean isSupportedWebView() {
        // The result picks the message-channel path in `scheduleRetry` and the port-closing
        // release in `sendWebView` and `onTerminate`; versions below 85 use polling and release at
        // once.
        return ViewUtils.parseVersion(
                AppSettings.INSTANCE.getWebViewVersion()
        ) >= 85;
    }

    // Resolution management
    public final void preparePage() {
        // A null or empty default tag leaves `tryLoadWebView` and `checkView` refusing to track,
        // while `bind` checks only for null.
        clientTag = RemoteConfig.INSTANCE.getRemoteSettings().getDefaultTag();
    }

    public void start() {
        // The tag has to be cleared before `preparePage` reloads it; in the reverse order the
        // fresh tag would be wiped.
        resetState(true);
        preparePage();
        if (adController != null) {
            adController.start();
        }
        tryLoadWebView(webView);
    }

    public void reset() {
        // Keeps the tag (`resetState(false)`) while releasing the view and cancelling polls.
        sendWebView(true);
        resetState(false);
    }

    public void bind(AdAdapterState listener) {
        adListener = listener;
        preparePage();
        // Only banners install the hierarchy listener and look for a WebView already inside the
        // container. `attachHierarchyListener` dereferences `adListener`, so `listener` must not
        // be null.
        if (AdFormat.BANNER == adFormat) {
            attachHierarchyListener();
            if (enabled.get() && clientTag != null) {
                if (listener.getContainer() != null && listener.isSupported()) {
                    WebView child = ViewUtils.findWebView(listener.getContainer());
                    if (child != null) {
                        // Listeners are told of the load before tracking starts, even when
                        // `startTracking` then refuses because this is already the tracked view.
                        notifyLoaded(child);
                        startTracking(child);
                    }
                }
            }
        }
    }

  public void onWebViewSet(WebView view) {
    // The pre-check avoids resetting state for the view already tracked. `resetState(false)`
    // cancels the old view's polls but keeps the tag, so `tryLoadWebView` can go on.
    if (isNewWebView(view)) {
      resetState(false);
      notifyLoaded(view);
      tryLoadWebView(view);
    }
  }

    public boolean tryLoadWebView(WebView view) {
        if (enabled.get() && !TextUtils.isEmpty(clientTag)) {
            return startTracking(view);
        }
        return false;
    }

    public boolean checkView(View parent) {
        if (parent != null && enabled.get() && !TextUtils.isEmpty(clientTag)) {
            return startTracking(ViewUtils.findWebView(parent));
        }
        return false;
    }

    public void processEntries() {
        // The callback fires with what the tag extractor got from `attachWebView` in
        // `onBridgeMessage`. An empty result is ignored; otherwise it is stored as the tag and,
        // with a listener present, filtered by the configured tag rules before the feature check.
        // The Kotlin lambda has to return `Unit`.
        jobRunner.setTagCallback((result) -> {
            if (adController != null) {
                if (!TextUtils.isEmpty(result)) {
                    adController.setTag(result);
                    Set<String> fragment = ViewUtils.parseTags(result, ConfigManager.getInstance().getTagRules());
                    if (adListener != null) {
                        adController.checkFeatures(new WeakReference<>(webView),
                            adListener.isBiddingEnabled(), fragment);
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    public void enable() {
        // Touches only the encryption flag; whether tracking runs is governed by `enabled`.
        payloadEncrypted.set(true);
    }

    public boolean sendTags(Set<String> iterator) {
        // False whenever the controller or listener is missing; otherwise the controller's own
        // answer.
        return adController != null && adListener != null &&
            adController.checkFeatures(new WeakReference<>(webView),
                adListener.isBiddingEnabled(), iterator);
    }

    // Asks the page to close its port; the web view is released once it answers or after a second.
    public final void closePortAndRelease() {
      // The flag stops the one-second fallback from releasing again once the page has answered
      // `closePort()`. A view that is not attached to a window cannot be asked, so it is released
      // at once.
      if (webView == null) return;
      ClassUtils.runOnMain(() -> {
      if (webView != null && webView.isAttachedToWindow()) {
      AtomicBoolean fulfilled = new AtomicBoolean(false);
      webView.evaluateJavascript("window.closePort();", new JsCallbackAdapter<String>(response -> {
        fulfilled.set(true);
        TaskExecutor.getInstance().submit(new DelayedAction(() -> {
          closePorts();
          webView = null; }));
        }));

      TaskExecutor.getInstance().schedule(() -> {
      if (fulfilled.get()) { return; } closePorts(); webView = null; }, 1000);
      } else {
              closePorts();
              webView = null;
            }
    });
    }

    public WebView getWebViewField() { return webView; }

    public final void attachHierarchyListener() {
        // Any earlier tracker is released before it is replaced, so the container has at most one
        // active tracker.
        if (adListener.getContainer() == null) {
            return;
        }
        if (hierarchyListener != null) {
            hierarchyListener.release();
        }
        hierarchyListener = HierarchyTracker.create(hierarchyObserver);
        adListener.getContainer().setOnHierarchyChangeListener(null);
        adListener.getContainer().setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Gives the WebView back the client held by the wrapper before the wrapper is released, so the
     * page keeps a working client.
     */
    public final void sendWebView(boolean shouldReset) {
        ClassUtils.runOnMain(() -> {
            if (webViewClient != null) {
                if (webView != null) {
                    webView.setWebViewClient(webViewClient.getClient());
                }
                webViewClient.release();
                webViewClient = null;
            }
            if (webView == null) { return; }
            // Only on the port path with `shouldReset` is release deferred to the page's
            // `closePort` reply; in every other case the view is dropped right away.
            if (shouldReset && isSupportedWebView()) {
                closePortAndRelease();
            } else { webView = null; }
        });
    }

    /**
     * True only when the field changes, from null to a view or from one view to another. A null
     * view or the same view returns false, which is how `startTracking` avoids double injection.
     */
    public final boolean updateWebView(WebView nextView) {
        if (nextView == null) { return false; }
        if (webView == null) { webView = nextView;
        } else if (webView.equals(nextView)) { return false; } else {
            sendWebView(false);
            // Marking `destroyed` stops polls still queued for the old view. The flag stays set
            // until the next `injectBridgeScript` call clears it.
            destroyed.set(true);
            busy.set(false);
            webView = nextView;
        }
        return true;
    }

    public final boolean isNewWebView(WebView candidate) {
        // Same test as `updateWebView`, but with no side effects, and it also refuses while
        // disabled.
        return enabled.get() && candidate != null && (webView == null || !webView.equals(candidate));
    }

    // Lifecycle dispatch
    public final boolean startTracking(WebView candidate) {
        if (!updateWebView(candidate)) {
            return false;
        }
        // In delayed mode the first content check waits `nextDelay()`, which is the first
        // threshold right after a reset.
        if (delayedRetry) {
            scheduleCheck(candidate, 0, nextDelay());
        } else {
            scheduleInjection(candidate);
        }
        return true;
    }

  public final int nextDelay() {
        // Post-increment with a clamp: with a three-entry table, successive calls read indexes 0,
        // 1, 2, 2, 2 and so on, until `resetState` zeroes the index.
        return AdConstants.PROGRESS_THRESHOLDS[Math.min(attemptIndex++,
            AdConstants.PROGRESS_THRESHOLDS.length - 1)];
    }

    public final void applyUserAgent(WebView candidate) {
      AppSettings settings = AppSettings.INSTANCE;
      // Copies the WebView's user agent into the app settings only when the settings ask for one.
      if (settings.needsUserAgent() && candidate != null) {
        String agent = candidate.getSettings().getUserAgentString(); settings.setUserAgent(agent); }
    }

    // Message management
    public final void onBridgeMessage(String result) {
        try {
            if (webView != null && enabled.get() && !destroyed.get() && adController != null) {
                // Setting `busy` here blocks reinjection. Attaching the view and recording the
                // user agent happen before any parsing, so they also happen when the reply is
                // empty.
                busy.set(true);
                TaskExecutor.getInstance().submit(new DelayedAction(this::sendWebViewInternal));
                applyUserAgent(webView);
                if (result != null && !result.equalsIgnoreCase("null")) {
                    // Expected shape: an optional `tag` object with its own `tag` string, an
                    // optional `location` string (default ""), and an optional `entries` array
                    // sent off-thread to `checkJsonFeatures`.
                    JSONObject payload = new JSONObject(result);
                    JSONObject tagObject = payload.optJSONObject("tag");
                    if (tagObject != null) {
                        String markup = tagObject.optString("tag");
                        if (!TextUtils.isEmpty(markup) && !"null".equalsIgnoreCase(markup)) {
                            jobRunner.attachWebView(new WeakReference<>(webView), markup);
                        }
                    }
                    String tag = payload.optString("location", "");
                    adController.sendJson(new WeakReference<>(webView), tag, true);
                    JSONArray segments = payload.optJSONArray("entries");
                    if (segments != null) {
                        TaskExecutor.getInstance().submit(new DelayedAction(() -> {
                            if (adController != null && adListener != null) {
                                adController.checkJsonFeatures(new WeakReference<>(webView),
                                    adListener.isBiddingEnabled(),
                                    segments);
                            }
                        }));
                    }
                } else {
                    adController.sendJson(new WeakReference<>(webView), null, true);
                }
                // The `finally` block still runs after this return, and it also runs when the
                // guard fails or the JSON cannot be parsed, so follow-up tracking is always
                // scheduled.
                return;
            }
        } catch (JSONException failure) { ErrorLogger.log(failure);
        } finally { scheduleRetry();
        }
    }

    /**
     * Each raw message becomes a one-element set for `checkFeatures`; it is sent only when
     * enabled, a view is present and a controller exists.
     */
    public final void handleMessage(String raw) {
        ClassUtils.runOnMain(() -> {
            if (raw != null) {
                if (enabled.get() && webView != null) {
                    if (adController != null) {
                        adController.sendJson(new WeakReference<>(webView), null, false);
                        Set<String> collected = new HashSet<>();
                        collected.add(raw);
                        TaskExecutor.getInstance().submit(new DelayedAction(() -> {
                            if (adController != null && adListener != null) {
                                adController.checkFeatures(new WeakReference<>(webView),
                                    adListener.isBiddingEnabled(), collected);
                                }
                            }));
                        }
                    }
                }
            });
        }

    public final void sendWebViewInternal() {
        WebViewBridge controller = adController;
        if (controller == null) {
            return;
        }
        // The view is attached unless the listener names a data type other than UNKNOWN or MRAID.
        // A missing listener or a null type also attaches it.
        if (adListener != null) {
            AdDataType desired = adListener.getAdDataType();
            if (desired == null) {
                controller.attachWebView(new WeakReference<>(webView));
                return;
            }
            switch (desired) {
                case UNKNOWN:
                case MRAID:
                    controller.attachWebView(new WeakReference<>(webView));
                    break;
                default:
                    break;
            }
        } else {
            controller.attachWebView(new WeakReference<>(webView));
        }
    }

    // Scheduled operations
    public final void scheduleRetry() {
        // Does nothing when the SDK registry is disabled or no view is held. Polling starts with
        // no delay.
        if (!AdSdkRegistry.INSTANCE.isDisabled() && webView != null) {
            if (isSupportedWebView()) {
                scheduleCreatePorts();
            } else {
                scheduleEntries(0);
            }
            // Two seconds after follow-up tracking starts, the controller is stopped. Only the
            // most recent future is kept, so `destroy` can cancel only the last one.
            delayedTask = TaskExecutor.getInstance().scheduleFuture(new DelayedAction(() -> {
                WebViewBridge bridge = adController;
                if (bridge != null) {
                      bridge.stop();
                }
            }), 2, TimeUnit.SECONDS);
        }
    }

    public final void scheduleInjection(WebView source) {
        // The script goes into the current `webView` field on the main thread, not into `source`.
        ClassUtils.runOnMain(this::injectBridgeScript);
    }

    public final void notifyLoaded(Object webViewRef) {
        if (adListener != null) {
            adListener.onAdLoaded(webViewRef);
        }
        if (adController != null) {
            adController.notifyAdLoaded();
        }
    }

    // Polls the page for its entries, backing off between polls.
    public final void scheduleEntries(long delay) {
        if (executor.isShutdown()) {
            return;
        }
        ScheduledFuture<?> future = executor.schedule(() -> {
            ClassUtils.runOnMain(() -> {
                try {
                    if (webView != null && enabled.get() && !destroyed.get()) {
                        webView.evaluateJavascript("window.getEntries();", new JsCallbackAdapter<String>((json) -> {
                            if (!ViewUtils.isEmpty(json) && enabled.get()) {
                                TaskExecutor.getInstance().submit(new DelayedAction(() -> {
                                    if (adController != null && adListener != null) {
                                        adController.checkMessageFeatures(new WeakReference<>(webView),
                                            adListener.isBiddingEnabled(), json);
                                    }
                                }));
                            }
                            scheduleEntries(nextBackoff());
                        }));
                    }
                } catch (Exception ignored) { }
            });
        }, delay, TimeUnit.MILLISECONDS);
        // Registered so that `resetState` and `destroy` can cancel the pending poll.
        pendingTasks.add(future);
    }

    // Waits until the page has content in its head or body before injecting the script.
    public final void scheduleCheck(WebView candidate, int timer, int delay) {
        if (candidate != null && timer <= 20L) {
            if (executor.isShutdown()) {
                return;
            }
            ScheduledFuture<?> future = executor.schedule(() -> {
                ClassUtils.runOnMain(() -> {
                    if (enabled.get() && candidate != null && !destroyed.get()) {
                        candidate.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)", new JsCallbackAdapter<String>((response) -> {
                            if (response != null && response.equalsIgnoreCase("true")) {
                                scheduleInjection(candidate);
                            } else {
                                scheduleCheck(candidate, timer + 1, nextDelay());
                            }
                        }));
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
            pendingTasks.add(future);
        }
    }

    // The delay moves to the next step every 20 polls.
    public final long nextBackoff() {
        // Integer division happens before `floor`. Counts 0–19 give step 0 and 20–39 give step 1,
        // and steps past the end of the table use its last delay.
        int step = Double.valueOf(Math.floor(retryCount++ / 20L)).intValue();
        return AdConstants.RETRY_DELAYS_MS[Math.min(step, AdConstants.RETRY_DELAYS_MS.length - 1)];
    }

    // Connection management
    public final void scheduleCreatePorts() {
        // If channel creation yields fewer than two ports, it is retried 100 ms later, up to five
        // times.
        if (executor.isShutdown()) {
            return;
        }
        ScheduledFuture<?> future = executor.schedule(() -> {
            ClassUtils.runOnMain(() -> {
                if (webView == null || !enabled.get() || destroyed.get()) {
                    return;
                }
                WebMessagePort[] ports = webView.createWebMessageChannel();
                if (ports == null || ports.length < 2) {
                    if (portRetries < 5) {
                        portRetries++;
                        TaskExecutor.getInstance().schedule(new DelayedAction(this::scheduleCreatePorts), 100, TimeUnit.MILLISECONDS);
                    }
                    return;
                }
                // Old ports are closed before the new ones are stored, so only one channel is
                // live. `channelPort` is handed to the page inside the "ge_request" message, and
                // replies arrive on `messagePort` through `MessageListener` on the main thread.
                closePorts();
                messagePort = ports[0];
                channelPort = ports[1];
                WebMessage message = new WebMessage("ge_request", new WebMessagePort[]{channelPort});
                webView.postWebMessage(message, Uri.EMPTY);
                messagePort.setWebMessageCallback(new MessageListener(AdWebViewBridge.this), new SafeHandler(ThreadType.MAIN));
            });
        }, 0, TimeUnit.MILLISECONDS);
        pendingTasks.add(future);
    }

    /**
     * The callback is detached before closing so that no late message reaches the bridge. The
     * `finally` block resets `portRetries`, giving the next channel a fresh five attempts.
     */
    public final void closePorts() {
        try {
            if (messagePort != null) {
                messagePort.setWebMessageCallback(null);
                try { messagePort.close(); } catch (Exception ignored) { }
                messagePort = null;
            }
            if (channelPort != null) {
                try { channelPort.close(); } catch (Exception ignored) { }
                channelPort = null;
            }
        } catch (Exception e) { ErrorLogger.log(e);
        } finally { portRetries = 0; }
    }

    // Injection handlers
    public final void injectBridgeScript() {
        // When destroyed or busy, the only effect is to clear `destroyed`, so a call after a view
        // swap re-arms the flag without injecting.
        if (!destroyed.get() && !busy.get()) {
          if (webView != null && enabled.get()) {
            // JavaScript and DOM storage are switched on for the WebView before the script is
            // evaluated.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // The script is the remote tag script for `clientTag`, encrypted if `enable()` was
            // called and then wrapped by `buildScript` for the ad format; its return value goes to
            // `onBridgeMessage`.
            String tagRef = clientTag; RemoteConfig config = RemoteConfig.INSTANCE;
            String basePayload = config.getRemoteSettings().getTagScript(tagRef);
          if (payloadEncrypted.get()) {
            basePayload = config.getRemoteSettings().encrypt(basePayload); }
            String script = config.getRemoteSettings().buildScript(basePayload, adFormat);
            webView.evaluateJavascript(script, new JsCallbackAdapter<>(this::onBridgeMessage));
          }
          } else { destroyed.set(false);
        }
    }

    // State management
    public final void resetState(boolean refreshTag) {
        // Cancels every pending poll and zeroes both backoff counters, so the next poll starts
        // from the first delay again. The controller is resumed afterwards. The executor is not
        // restarted.
        if (refreshTag) {
            clientTag = null;
        }
        enabled.set(true);
        destroyed.set(false);
        busy.set(false);
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        pendingTasks.clear();
        retryCount = 0;
        attemptIndex = 0;
        if (adController != null) {
            adController.resume();
        }
    }

    public boolean isIdle() {
        // True only in delayed mode before the script has answered.
        return !busy.get() && delayedRetry;
    }

    /**
     * The controller and flags are cleared first, so callbacks still in flight find nothing to
     * report to. The executor shutdown is permanent, and `sendWebView(true)` runs before the
     * listener is dropped.
     */
    public void destroy() {
        adOptions = null;

        payloadEncrypted.set(false);
        adController = null;
        enabled.set(false);
        destroyed.set(true);
        busy.set(false);
        if (jobRunner != null) {
            jobRunner.reset();
            jobRunner = null;
        }
        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i) != null) {
                pendingTasks.get(i).cancel(true);
            }
        }
        if (delayedTask != null && !delayedTask.isDone()) {
            delayedTask.cancel(false);
        }
        pendingTasks.clear();
        executor.shutdownNow();
        if (adListener != null && adListener.getContainer() != null) {
          if (hierarchyListener != null) {
            hierarchyListener.release();
            hierarchyListener = null;
            }
            adListener.getContainer().setOnHierarchyChangeListener(null);
        }
        sendWebView(true);
        adListener = null;
    }

    // Accessors
    public static List getPendingTasks(AdWebViewBridge bridge) {
        return bridge.pendingTasks;
    }

    public static ScheduledExecutorService getExecutor(AdWebViewBridge bridge) {
        return bridge.executor;
    }

    public static HierarchyTracker getHierarchyListener(AdWebViewBridge bridge) {
        return bridge.hierarchyListener;
    }

    public static HierarchyTracker setHierarchyListener(AdWebViewBridge bridge, HierarchyTracker listener) {
        bridge.hierarchyListener = listener;
        return listener;
    }

  public static WebView getWebView(AdWebViewBridge bridge) {
      return bridge.webView;
  }

  public static boolean isSupportedWebViewFor(AdWebViewBridge bridge) { return bridge.isSupportedWebView(); }

  public static WebViewBridge setAdController(AdWebViewBridge bridge, WebViewBridge controller) { bridge.adController = controller; return controller; }

  public static AdAdapterState getListener(AdWebViewBridge bridge) { return bridge.adListener; }

  /**
   * Always returns null.
   */
  public static Placeholder getPlaceholder(AdWebViewBridge bridge) { return null; }

  public static AdAdapterState setListener(AdWebViewBridge bridge, AdAdapterState newListener) { bridge.adListener = newListener; return newListener; }

    public static WebViewBridge getAdController(AdWebViewBridge bridge) { return bridge.adController; }

    public static WebView setWebView(AdWebViewBridge bridge, WebView activeView) { bridge.webView = activeView; return activeView; }

    public static void resetState(AdWebViewBridge target, boolean refreshTag) { target.resetState(refreshTag); }

    public static void closeBridge(AdWebViewBridge target) { target.closePortAndRelease(); }

    public static WebViewClientWrapper getClientHandler(AdWebViewBridge target) { return target.webViewClient; }

    public static WebViewClientWrapper setWebViewClient(AdWebViewBridge bridge, WebViewClientWrapper wrapper) { bridge.webViewClient = wrapper; return wrapper; }

    public static void handleLoadUrl(AdWebViewBridge bridge, String value) { bridge.handleMessage(value); }

    public static AtomicBoolean getEnabled(AdWebViewBridge bridge) { return bridge.enabled; }

    public static AtomicBoolean getDestroyed(AdWebViewBridge bridge) { return bridge.destroyed; }
}
