/*
 * Tracks the quality of one ad shown in a WebView. It fills the shared AdRequestData from an
 * AdWrapper2 provider, publishes it as params, and uploads ad content to an endpoint, either at
 * once or through pendingQueue when shouldQueue is true. collectAdData is the entry point. It
 * fills params, then sends params and possibly a sample, unless GamSyncService caches the creative
 * or tracking is disabled. sendAd builds a new request object, optionally enriches it, and uploads
 * it. When a WebView appears, a delegating client is attached that collects data after each page
 * load.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAd<T> extends AdQualityConfig {

    /**
     * destroy sets this to null, so the methods that use it check for null first.
     */
    public AdWrapper2 adDataProvider;

    public WebViewAd(AdRequestData adRequestData, AdWrapper2 adDataProvider, DataEnricher dataEnricher, AdFormat adFormat, Object creativeConfig, EventBus eventBus, boolean isSdkAd, boolean isDirectAd, JSONObject adJson) {
        super(adFormat, creativeConfig, eventBus, isSdkAd, isDirectAd, true, adJson);
        this.requestData = adRequestData;
        this.adDataProvider = adDataProvider;
        this.dataEnricher = dataEnricher;
        // The tracker starts out active.
        this.isActive = new AtomicBoolean(true);
    }

    public void finish() {
        complete();
    }

    @Override
    public void setup(String configJson, AdAdapterState dataProvider, AdType2 adType, DataEnricher dataEnricher) {
        // The adapter state is stored first, and the request's creative info comes from it. Each
        // call subscribes a new APP_ON_USER_CONSUMED listener to the global dispatcher.
        setAdapterState(dataProvider);
        this.requestData.setCreativeInfo(dataProvider.getCreativeInfo());
        this.requestData.setDisplayInfo(this.displayInfo);
        this.adType = adType;
        this.dataEnricher = dataEnricher;
        this.userConsumedListener = new EventSubscription<>(AdEvent.APP_ON_USER_CONSUMED, jsonObject -> onUserConsumed(jsonObject));
        AdTrackerHolder.INSTANCE.getEventDispatcher().subscribe(userConsumedListener);
    }

    @Override
    public void resetRequest() {
        this.requestData.clear();
    }

    public final void prepareParams(AdRequestData adRequestData) {
        String landingPageUrl = adDataProvider.getLandingPageUrl();
        // Only native ads with a non-empty landing page take this branch. The URL becomes the tag,
        // and format config and content are cleared. For example, a NATIVE ad with a landing page
        // URL gets that URL as its tag. Every other ad keeps whatever tag it had.
        if (adRequestData.getPrimaryAdFormat() == AdFormat.NATIVE && !TextUtils.isEmpty(landingPageUrl)) {
            adRequestData.setTag(landingPageUrl);
            adRequestData.setFormatConfig((AdType2) null);
            adRequestData.setContent((JSONObject) null);
        }
    }

    public final void fillParams(T creativeConfig) {
        if (adDataProvider == null) {
            return;
        }
        // The request is rebuilt from the provider on every call. The tag is nulled at 764 so that
        // only prepareParams can set it.
        requestData.setAdData(adDataProvider.getAdData(creativeConfig));
        requestData.setQueryId(adDataProvider.getQueryId());
        requestData.setAdNetworkData(adDataProvider.getAdNetworkData());
        requestData.setLoadInfo(adDataProvider.getLoadInfo());
        requestData.setAdSdk(adDataProvider.getAdSdk());
        requestData.setMediationInfo(adDataProvider.getMediationInfo());
        requestData.setWebViewInfo(this.webViewInfo);
        requestData.setCreativeInfo(adDataProvider.getCreativeInfo());
        requestData.setTag(null);
        requestData.appendCommonParams(adDataProvider.getCommonParams());

        prepareParams(requestData);
    }

    public final void sendParams(T creativeConfig) throws JSONException {
        // Listeners see the params before the request is queued or sent.
        if (eventBus != null) {
            eventBus.publish(AdEvent.ON_PARAMS_READY, requestData);
        }

        if (adDataProvider != null) {
            requestData.appendCommonParams(adDataProvider.getCommonParams());
        }

        // The server response is ignored.
        PendingAction pendingAction = new PendingAction(requestData, ServerResponse.class, (o, url, response) -> {
        });

        // When queued, prepareRequest is not called here and paramsSent is left unchanged.
        if (shouldQueue()) {
            pendingQueue.add(pendingAction);
        } else {
            prepareRequest(requestData);
            paramsSent.set(true);
            EndPointManager.getInstance().send(pendingAction);
        }
    }

    @Override
    public void onWebViewAvailable(WeakReference<WebView> webView) {
        // State is reset even when no view is passed.
        resetWebViewState();
        if (webView == null || webView.get() == null) return;
        // The client is attached on the view's own thread, as WebView calls require.
        ClassUtils.runSafely(() ->
                webView.get().post(() -> attachWebViewClient(webView))
        );
    }

    public final void attachWebViewClient(WeakReference<WebView> webView) {
        WebView currentWebView = webView.get();
        // WebView.getWebViewClient needs API 26 (O), so no client is attached on older devices. A
        // reference cleared since it was posted skips the attach.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && webView.get() != null) {
            prepareWebView();
            // Wrapping the current client keeps its behaviour while adding collection.
            currentWebView.setWebViewClient(new DelegatingWebViewClient(
                    currentWebView.getWebViewClient()
            ) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Loading about:blank completes the tracker. Any other URL is forwarded to the
                    // delegate and then triggers collection.
                    if (!"about:blank".equals(url)) {
                        if (delegate != null) {
                            delegate.onPageFinished(view, url);
                        }
                        WebViewAd.this.collectFromWebView(webView, (WebViewCallback) null);
                    } else {
                        WebViewAd.this.complete();
                    }
                }
            });

            // Collects at once too, covering a page that finished loading before the client was
            // attached.
            collectFromWebView(webView, (WebViewCallback) null);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        adDataProvider = null;
    }

    public void collectAdData(T creativeConfig, JSONObject content) {
        if (requestData == null) {
            return;
        }
        try {
            // Marked as filled before filling, so the flag is set even if a later step throws.
            paramsFilled.set(true);
            fillParams(creativeConfig);
            if (!isGamCached() && !isDisabled()) {
                sendParams(creativeConfig);
                sendSample(creativeConfig, content);
            }

            // Content is kept on the request only when storeContent is set, and this happens even
            // when sending was skipped.
            if (storeContent.get()) {
                requestData.setContent(content);
            }
        } catch (JSONException e) {
        }
    }

    public final void sendSample(T creativeConfig, JSONObject content) throws JSONException {
        // A sample needs content, a supported primary format and approval from
        // SampleAdDataHandler. It is sent with no block data, missing false and isSdk true.
        if (content == null) {
            return;
        }
        if (requestData != null && ClassUtils.isSupportedFormat(requestData.getPrimaryAdFormat()) && SampleAdDataHandler.getInstance().shouldSendSample(requestData)) {
            sendAd(creativeConfig, content, null, false, true);
        }
    }

    @Override
    public boolean isGamCached() {
        // True only for an AdSdk.GAM provider whose current creative id is in GamSyncService's
        // cached set.
        if (adDataProvider != null && adDataProvider.getAdSdk() == AdSdk.GAM &&
                AdTrackerHolder.INSTANCE.getGamSyncService() != null) {
            AdRequestData currentRequestData = requestData;
            GamSyncService gamSyncService = AdTrackerHolder.INSTANCE.getGamSyncService();
            if (currentRequestData != null && gamSyncService != null && gamSyncService.getCachedCreativeIds().contains(currentRequestData.getCreativeId())) {
                return true;
            }
        }
        return false;
    }

    public void sendAd(T creativeConfig, JSONObject content, AdBlockDecision blockData, boolean missing, boolean isSdk) throws JSONException {
        // The content is stored on the shared requestData. Block data and enrichment then go to a
        // new AdRequestData built from it with the same impression id.
        if (isGamCached() || isDisabled()) return;
        requestData.setContent(content);

        AdRequestData originalAdRequestData = requestData;
        AdRequestData copyForAdverter = new AdRequestData(originalAdRequestData, originalAdRequestData.getImpressionId());

        if (blockData != null) {
            copyForAdverter.setBlockData(blockData);
        }

        // With an enricher, the upload happens inside the enricher's callback. Without one, it
        // happens at once.
        if (dataEnricher != null) {
            processAdParams(missing, isSdk, copyForAdverter);
        } else {
            sendAdInternal(missing, isSdk, copyForAdverter);
        }
    }

    public final void processAdParams(boolean missing, boolean isSdk, AdRequestData copyForAdverter) {
        dataEnricher.enrich(copyForAdverter, enrichedData -> {
            try {
                // The upload uses enrichedData, the object the enricher hands back. Failures are
                // logged.
                copyForAdverter.setContent(enrichedData.getContent());
                sendAdInternal(missing, isSdk, enrichedData);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private void sendAdInternal(boolean missing, boolean isSdk, AdRequestData copyForAdverter) throws JSONException {
        // For native ads, prepareParams can set the landing-page tag. A non-empty tag sets
        // AdUploadAction's third flag to true.
        prepareParams(copyForAdverter);

        if (adDataProvider != null) {
            copyForAdverter.appendCommonParams(adDataProvider.getCommonParams());
        }

        AdUploadAction pendingAction = new AdUploadAction(missing, isSdk, !TextUtils.isEmpty(copyForAdverter.getTag()), copyForAdverter, ServerResponse.class, (o, url, response) -> {
            // When a response arrives for an SDK sample, the sample is saved or updated.
            if (isSdk) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(copyForAdverter);
            }
        });

        // A queued upload waits in pendingQueue. Otherwise it is sent right away.
        if (shouldQueue()) {
            pendingQueue.add(pendingAction);
        } else {
            EndPointManager.getInstance().send(pendingAction);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPageLoaded(WeakReference<WebView> webViewWeakReference, String cacheId, boolean hasFiredOnLoad) {

    }
}
