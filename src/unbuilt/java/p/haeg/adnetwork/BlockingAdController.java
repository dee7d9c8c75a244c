/*
 * Base class for ad adapters that check a loaded or shown ad against blocking rules and then block
 * it, report it or mark it verified. processAdResponse has the subclass wrap the third-party ad
 * into adSource through loadAdContent, and then createSession builds the WebViewAd and attaches it
 * to the AdTracker. onAdLoaded and onAdShown run verifyAd, which matches the creative id, the
 * ad-view URL and the domains decoded from the content through AdRuleMatcher. evaluateRule stores
 * the matched block and report decisions in shared fields that the listener and later checks read,
 * and applyReasons acts on them. For full-screen formats, event-bus triggers close the ad once a
 * duration or click limit is exceeded.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.sdk.engine.features.rbu.AdReportResultInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BlockingAdController extends AdAdapter2 {

    /**
     * Assigned by subclasses in loadAdContent. getAdSdk, reloadConfig, onActivityStarted and
     * release dereference it without a check, so loadAdContent must succeed first.
     */
    public AdWrapper2 adSource;
    /**
     * When true, the ad session is attached and blocked through its bridge; when false, the
     * tracker's WebView is blocked directly.
     */
    public final boolean useWebViewBridge;
    /**
     * Stays null until createSession runs. onPause, and onLoaded when the bridge is in use,
     * dereference it without a check.
     */
    public WebViewAd adSession;
    public AdFormat adFormat;

    public final AdTracker verificationController;

    /**
     * Set to null in release. The domain loop in checkBlockReasons tests for this and stops early.
     */
    public AdRuleMatcher blockingEngine;

    /**
     * Both triggers are created and registered only for full-screen formats; for other formats
     * they stay null.
     */
    public EventTrigger<Long> durationLimitTrigger;
    public EventTrigger<ClickThresholdData.ClickThresholdItem> clickThresholdTrigger;
    public AdResult adResult;

    public BlockingAdController(AdNetworkParams adNetworkParams, AdMobAdapterFactory adMobAdapterFactory, boolean useWebViewBridge) {
        super(adNetworkParams, adMobAdapterFactory);
        this.useWebViewBridge = useWebViewBridge;
        this.adFormat = adMobAdapterFactory.getFeatureParams().getAdFormat();
        // Needs adFormat, which is set on the line above. The eventListener field initializer has
        // already run at this point, because Java runs instance initializers right after super().
        registerLimits();
        this.blockingEngine = new AdRuleMatcher();
        this.verificationController = new AdTracker(
                eventListener,
                adFormat,
                adNetworkParams.getAdObject(),
                adNetworkParams.getMediationSdk(),
                adNetworkParams.getAdUnitParams().getPlacementName(),
                adNetworkParams.getViewProvider() != null ? adNetworkParams.getViewProvider().getView() : null,
                blockingEngine,
                false
        );
        // Starts as UNKNOWN. verifyAd and applyReasons move it to VERIFIED, BLOCKED or REPORTED.
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    public abstract void loadAdContent(Object thirdPartyObject, MediatorExtraData adViewData);

    /**
     * Each BLOCK_AND_SEND or REPORT_AND_SEND match in evaluateRule overwrites the matching field,
     * so the latest decision wins. A non-null value also tells the listener that the ad is blocked
     * or reported.
     */
    public AdBlockDecision blockingRule = null;
    public AdBlockDecision reportingRule = null;

    /**
     * Each field keeps the first non-empty title or message from any matching decision. Both are
     * cleared in release.
     */
    public String reasonTitle = null;
    public String reasonMessage = null;

    public final AdEventListener eventListener = new AdEventListener() {
        @Override
        public boolean isAdBlocked() {
            return blockingRule != null;
        }

        @Override
        public void onRefreshRequested() {
            BlockingAdController.this.refreshState();
        }

        @Override
        public void onVideoMediaDetected() {
            // The flag ensures the video media type is dispatched at most once while the flag
            // stays set.
            if (BlockingAdController.this.getMediaTypeExtracted().get()) {
                return;
            }
            BlockingAdController.this.getMediaTypeExtracted().set(true);
            BlockingAdController.this.getEventBus().dispatch(AdEvent.ON_AD_MEDIA_TYPE_EXTRACTED, AdType3.VIDEO);
        }

        @Override
        public void onAdBlocked(WeakReference<WebView> weakWebView, Set<AdBlockReason> blockedReasonSet, String arbitraryText, String resourceUrl) {
            // Copies the field to a local so the null check and the call see the same session.
            WebViewAd fullScreenWebViewAdSession = adSession;
            if (fullScreenWebViewAdSession != null) {
                fullScreenWebViewAdSession.markBlocked();
            }
            BlockingAdController.this.markAdBlocked();
            BlockingAdController.this.getEventBus().dispatch(AdEvent.ON_AD_BLOCKED, blockedReasonSet.toArray(new AdBlockReason[blockedReasonSet.size()]));
            // Blocks raised through the listener are reported with an empty report set.
            reportBlocked(weakWebView.get(), blockedReasonSet, new HashSet<>(), arbitraryText, resourceUrl);
        }

        @Override
        public void onAdBlockedOrReported(WeakReference<WebView> weakWebView, Set<AdBlockReason> blockedReasonSet, Set<AdBlockReason> reportedReasonSet, String arbitraryText, String resourceUrl) {
            // Only reports; unlike onAdBlocked, it neither marks the ad blocked nor dispatches
            // ON_AD_BLOCKED.
            reportBlocked(weakWebView.get(), blockedReasonSet, reportedReasonSet, arbitraryText, resourceUrl);
        }

        @Override
        public boolean isAdReported() {
            return reportingRule != null;
        }

        @Override
        public void onObstruction(String obstructionReason) {
            if (adSession != null) {
                adSession.reportObstruction(obstructionReason);
            }
        }

        @Override
        public void onUrlEvent(String url, String reason) {

        }

    };

    /**
     * Order matters: loadAdContent must set adSource before createSession reads it. proxyData must
     * be non-null.
     */
    public void processAdResponse(Object thirdPartyObject, MediatorExtraData proxyData, DataEnricher adSourceInspector) {
        loadAdContent(thirdPartyObject, proxyData);
        createSession(proxyData.getRequestId(), adSourceInspector);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The wrapped ad sees the activity before the superclass does.
        adSource.onActivityStarted(activity);
        super.onActivityStarted(activity);
    }

    @Override
    public AdSdk getAdSdk() {
        return adSource.getAdSdk();
    }

    @Override
    public void reloadConfig() {
        adSource.reloadConfig();
    }

    @Override
    public boolean isAdPlaying() {
        return adSession != null && adSession.isPlaying();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Returns WAIT_FOR_DIAGNOSING in every case, regardless of any block, report or verified
        // state.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
        // The bridge requires adSession, so createSession must already have run.
        if (useWebViewBridge) {
            adSession.attachBridge();
        }
        verificationController.start();
        adSource.onAdLoaded(o);
        // The ad content is passed in the request id slot. If that content is null, this reason
        // sends the ad down the not-verified path in verifyAd.
        verifyAd(o, adSource.getAdContent(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY);
    }

    public final void registerDurationLimit() {
        if (adFormat.isFullScreenFormat()) {
            // When the bus dispatches the limit event, onDurationLimitExceeded receives the event
            // time.
            this.durationLimitTrigger = new EventTrigger<>(
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    this::onDurationLimitExceeded
            );
            getEventBus().register(durationLimitTrigger);
        }
    }

    public final void registerLimits() {
        registerDurationLimit();
        registerClickThreshold();
    }

    public final void registerClickThreshold() {
        if (adFormat.isFullScreenFormat()) {
            this.clickThresholdTrigger = new EventTrigger<>(
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    this::onClickThresholdExceeded
            );
            getEventBus().register(clickThresholdTrigger);
        }
    }

    @Override
    public void onPause() {
        // Throws NullPointerException if no session has been created.
        adSession.pause();
    }

    public final void createSession(String requestId, DataEnricher adSourceInspector) {
        adSession = new WebViewAd(
                buildRequest(requestId),
                adSource,
                adSourceInspector,
                adFormat,
                getAdParams().getAdUnitParams().getPlacementName(),
                getEventBus(),
                getAdParams().getImpressionTracker(),
                getPlayerParams().getPlayerConfig(),
                getAdParams().getAdUnitParams().getSessionId()
        );

        // Binds after construction, so the tracker attached next gets a fully bound session.
        adSession.bind(requestId, adSource, adSource.getAdViewData(), adSourceInspector);
        verificationController.attach(adSource, adSession);
        adSession.setCustomData(getAdFactory().getSettings().getCustomData());
        adSession.setMediationInfo(getAdParams().getMediationInfo());
    }

    /**
     * The render format is always NATIVE, whatever adFormat is.
     */
    public final AdRequestData buildRequest(String adAdapterId) {
        AdRequestData requestData = new AdRequestData(adAdapterId, adSource.getAdSdk());
        requestData.setAdFormat(adFormat);
        requestData.setRenderFormat(AdFormat.NATIVE);
        requestData.setAdNetworkInfo(adSource.getAdNetworkInfo());
        requestData.setCustomData(getAdParams().getAdUnitParams().getCustomData());
        requestData.setMediationInfo(getAdParams().getMediationInfo());
        requestData.setMediationNetwork(adSource.getMediationNetwork());
        return requestData;
    }

    @Override
    public AdResult getAdResult() {
        return adResult.merge(verificationController.getAdResult());
    }

    // Rules are checked by creative id first, then by the ad view URL, then by the domains found in the VAST content.
    public void verifyAd(Object thirdPartyObject, String requestId, DirectMediationAdNotVerifyReason notVerifyReason) {
        // Any exception anywhere in verification is logged at the end, and the ad state stays as
        // it was.
        try {
            // Snapshots whether a rule was already matched before this pass, so applyReasons does
            // not resend a decision that was already sent.
            boolean isBlocked = this.blockingRule != null;
            boolean isReported = this.reportingRule != null;

            // Extracted first so that every stage can pass the same extras to applyReasons. When
            // decoding fails, both the extras and the domain set are empty.
            Pair<JSONObject, Set<String>> vastInfo = extractVastContent(thirdPartyObject, requestId);
            Set<AdBlockReason> reasonToBlock = new HashSet<>();
            Set<AdBlockReason> reasonsToReport = new HashSet<>();

            String creativeId = adSource.getCreativeId(thirdPartyObject);
            if (!TextUtils.isEmpty(creativeId)) {
                AdBlockDecision coverageDecision = blockingEngine.matchRule(getAdSdk(), creativeId);
                // The null domain and null set mean no deduplication at this stage.
                evaluateRule(null, null, coverageDecision, reasonToBlock, reasonsToReport);
                // A report-only match falls through to the URL and domain checks; only a block
                // ends verification here.
                if (!reasonToBlock.isEmpty() || !reasonsToReport.isEmpty()) {
                    applyReasons(reasonToBlock, reasonsToReport, thirdPartyObject, vastInfo.getFirst(), isBlocked, isReported);
                    if (!reasonToBlock.isEmpty()) {
                        return;
                    }
                }
            }

            AdViewExtractor webViewAdViewData = getAdParams().getAdViewExtractor();
            String url = webViewAdViewData != null ? webViewAdViewData.getUrl() : null;
            if (url != null) {
                AdBlockDecision urlDecision = blockingEngine.matchUrl(url);
                Set<AdBlockReason> coverageReasonToBlock = new HashSet<>();
                // reasonToBlock is still empty here, because a block at the creative stage
                // returned. Report reasons go into a fresh set so the creative stage's reports are
                // not applied twice.
                evaluateRule(null, null, urlDecision, reasonToBlock, coverageReasonToBlock);
                if (!reasonToBlock.isEmpty() || !coverageReasonToBlock.isEmpty()) {
                    applyReasons(reasonToBlock, coverageReasonToBlock, thirdPartyObject, vastInfo.getFirst(), isBlocked, isReported);
                    if (!reasonToBlock.isEmpty()) {
                        return;
                    }
                }
            }

            // Null content together with a reason (the onAdLoaded path) marks the ad unverified,
            // reports it and stops. onAdShown passes a null reason and so continues to the lines
            // below.
            if (requestId == null && notVerifyReason != null) {
                verificationController.markUnverified();
                if (getAdParams().getEventReporter() != null) {
                    getAdParams().getEventReporter().reportNotVerified(
                            new EventBridgeParams(
                                    adFormat,
                                    getAdParams().getAdUnitParams().getNetworkName(),
                                    getAdParams().getAdUnitParams().getPlacementName(),
                                    adSource.getAdSdk(),
                                    creativeId,
                                    getAdParams().getImpressionId(),
                                    notVerifyReason
                            )
                    );
                }
                return;
            }

            // Empty or null content marks the ad unverified but still runs the domain check below.
            if (TextUtils.isEmpty(requestId)) {
                verificationController.markUnverified();
            }

            // A non-empty set means the ad is blocked. It also returns the earlier reason when
            // blockingRule is already set, for example from a previous verifyAd call.
            Set<AdBlockReason> reasons = checkBlockReasons(thirdPartyObject, vastInfo.getFirst(), vastInfo.getSecond(), isBlocked, isReported);
            if (!reasons.isEmpty()) {
                return;
            }

            // Reached only when nothing blocks. A report-only match still ends up here and is
            // reported as verified.
            adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED, AdBlockReason.NONE);
            if (getAdParams().getEventReporter() != null) {
                getAdParams().getEventReporter().reportVerified(
                        new EventBridgeParams(
                                adFormat,
                                getAdParams().getAdUnitParams().getNetworkName(),
                                getAdParams().getAdUnitParams().getPlacementName(),
                                adSource.getAdSdk(),
                                creativeId,
                                getAdParams().getImpressionId()
                        )
                );
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final Pair<JSONObject, Set<String>> extractVastContent(Object thirdPartyObject, String requestId) {
        JSONObject extrasObject;
        Set<String> domains;
        try {
            String vastContent = Encoder.decode(requestId);
            extrasObject = new JSONObject();
            extrasObject.put("ge_vast_content", vastContent);
            domains = Encoder.extractDomains(vastContent);
            // Copies the field to a local so the null check and the calls see the same session.
            WebViewAd session = adSession;
            if (session != null) {
                AdRequestData requestData = session.getRequestData();
                if (requestData != null) {
                    requestData.setDomains(domains);
                }
                session.setAdExtras(thirdPartyObject, extrasObject);
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
            // On failure, fresh empty extras and domains are returned, and the session's domains
            // and extras are left untouched.
            domains = new HashSet<>();
            extrasObject = new JSONObject();
            ErrorLogger.log(e);
        }
        return new Pair<>(extrasObject, domains);
    }

    public final Set<AdBlockReason> checkBlockReasons(
            Object thirdPartyObject,
            JSONObject extrasObject,
            Set<String> domains,
            boolean isBlocked,
            boolean isReported
    ) {
        // An existing block rule short-circuits the method: its reason is returned without
        // matching domains or applying anything again.
        if (blockingRule != null) {
            Set<AdBlockReason> reasonToBlock = new HashSet<>();
            reasonToBlock.add(blockingRule.getBlockReason());
            return reasonToBlock;
        }
        // When the domain check is disabled, the empty result lets verifyAd mark the ad verified.
        if (!adSource.isDomainCheckEnabled()) {
            return new HashSet<>();
        }
        try {
            Set<AdBlockReason> reasonsToBlock = new HashSet<>();
            Set<AdBlockReason> reasonsToReport = new HashSet<>();
            Set<String> checkedDomains = new HashSet<>();
            for (String domain : domains) {
                // The engine is null after release. The reasons collected so far are then returned
                // without being applied.
                if (blockingEngine == null) {
                    return reasonsToBlock;
                }
                AdBlockDecision decision = blockingEngine.matchDomain(domain);
                evaluateRule(domain, checkedDomains, decision, reasonsToBlock, reasonsToReport);

            }
            // Applied once, after every domain has been evaluated.
            applyReasons(reasonsToBlock, reasonsToReport, thirdPartyObject, extrasObject, isBlocked, isReported);
            return reasonsToBlock;
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return new HashSet<>();
    }

    public final void applyReasons(
            Set<AdBlockReason> reasonsToBlock,
            Set<AdBlockReason> reasonsToReport,
            Object thirdPartyObject,
            JSONObject extrasObject,
            boolean isBlocked,
            boolean isReported
    ) {
        try {
            // Reasons are accumulated on the result even when both sets are empty.
            adResult.blockReasons.addAll(reasonsToBlock);
            adResult.reportReasons.addAll(reasonsToReport);
            if (!reasonsToBlock.isEmpty()) {
                // blockingRule holds the latest decision set by evaluateRule. It is sent only if
                // no block rule existed before this verifyAd pass.
                if (!isBlocked) {
                    adSession.reportDecision(thirdPartyObject, extrasObject, blockingRule, true, false);
                }

                // Steps run in this order: refresh state, set BLOCKED, close a full-screen ad,
                // block the content, stop tracking, mark blocked, then notify the bus.
                refreshState();
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED, null);

                if (adFormat != null && adFormat.isFullScreenFormat()) {
                    adSource.closeAd();
                }

                if (useWebViewBridge) {
                    adSession.blockViaBridge();
                } else {
                    adSession.blockWebView(new WeakReference<>(verificationController.getWebView()));
                }

                verificationController.stopTracking();
                markAdBlocked();
                getEventBus().dispatch(AdEvent.ON_AD_BLOCKED, reasonsToBlock.toArray(new AdBlockReason[reasonsToBlock.size()]));
            }
            if (!reasonsToReport.isEmpty()) {
                // The report decision is sent only if none was sent earlier and a report rule is
                // set.
                if (!isReported && reportingRule != null) {
                    adSession.reportDecision(thirdPartyObject, extrasObject, reportingRule, false, false);
                }
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED, null);

            }
            // Runs even when both sets are empty, in which case reportBlocked returns at once. The
            // title and message fill the arbitraryText and resourceUrl parameters.
            reportBlocked(thirdPartyObject, reasonsToBlock, reasonsToReport, reasonTitle, reasonMessage);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    public final void evaluateRule(
            String domain,
            Set<String> checkedDomains,
            AdBlockDecision decision,
            Set<AdBlockReason> reasonsToBlock,
            Set<AdBlockReason> reasonsToReport
    ) {
        // Only the domain stage passes a set, so only a domain that was already evaluated is
        // skipped.
        if (domain != null && checkedDomains != null && checkedDomains.contains(domain)) {
            return;
        }
        decision.setAdSdkInfo(AdSdkRegistry.forSdk(adSource.getAdSdk()));
        // Any action other than the two handled cases leaves both sets and both rule fields
        // unchanged.
        switch (decision.getAction(false)) {
            case BLOCK_AND_SEND:
                this.blockingRule = decision;
                reasonsToBlock.add(decision.getBlockReason());
                if (TextUtils.isEmpty(reasonTitle)) {
                    reasonTitle = decision.getTitle();
                }
                if (TextUtils.isEmpty(reasonMessage)) {
                    reasonMessage = decision.getMessage();
                }
                break;
            case REPORT_AND_SEND:
                this.reportingRule = decision;
                reasonsToReport.add(decision.getBlockReason());
                if (TextUtils.isEmpty(reasonTitle)) {
                    reasonTitle = decision.getTitle();
                }
                if (TextUtils.isEmpty(reasonMessage)) {
                    reasonMessage = decision.getMessage();
                }
                break;
            default:
                break;
        }
        // Every evaluated domain is recorded, including ones that produced no action.
        if (checkedDomains != null) {
            checkedDomains.add(domain);
        }
    }

    public final void reportBlocked(Object thirdPartAdObject, Set<AdBlockReason> blockedSet, Set<AdBlockReason> reportedSet, String arbitraryText, String resourceUrl) {
        // Nothing is sent when there are neither block nor report reasons.
        if (blockedSet.isEmpty() && reportedSet.isEmpty()) {
            return;
        }
        if (getAdParams().getEventReporter() != null) {
            getAdParams().getEventReporter().reportBlocked(getAdParams().getAdUnitParams().getPlacementName(),
                    adFormat,
                    adSource.getAdSdk(),
                    adSource.getCreativeId(thirdPartAdObject),
                    adSource.getAdUnitId(),
                    getAdParams().getImpressionId(),
                    blockedSet,
                    reportedSet,
                    arbitraryText,
                    resourceUrl
            );
        }
    }

    @Override
    public void onAdShown(Object callbackModel) {
        // onAdDisplayed runs on the wrapped ad before the superclass handles the show.
        if (this.adSource != null) {
            this.adSource.onAdDisplayed();
        }
        super.onAdShown(callbackModel);
        this.adSource.onAdLoaded(callbackModel);
        // The null reason means empty content skips the not-verified report and goes straight to
        // the domain check.
        this.verifyAd(callbackModel, adSource.getAdContent(), null);
    }

    @Override
    public void release() {
        if (adSession != null) {
            adSession.release();
        }
        adSource.release();
        verificationController.release();
        // With the engine nulled, a later domain check returns early.
        blockingEngine = null;
        adResult.releaseResources();
        getEventBus().unregister(durationLimitTrigger);
        durationLimitTrigger = null;
        getEventBus().unregister(clickThresholdTrigger);
        clickThresholdTrigger = null;
        blockingRule = null;
        reportingRule = null;
        reasonTitle = null;
        reasonMessage = null;
        // The superclass is released last, after this class's own state has been torn down.
        super.release();
    }

    @Override
    public void onReportResult(AdReportResultInfo providerResultInfo, ReportCallback reportCallback) {
        if (adSession != null) {
            adSession.onReportResult(providerResultInfo);
        }
        if (reportCallback != null) {
            // The callback always receives null, even when there is no session.
            reportCallback.onResult(null);
        }
    }

    public Unit onDurationLimitExceeded(Long eventTime) {
        verificationController.stopTracking();
        // Assumes a session exists when the limit event fires. Unlike applyReasons, this path does
        // not change adResult and does not call markAdBlocked.
        adSession.closeOnDurationLimit(eventTime.longValue());
        getEventBus().dispatch(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        notifyBlockedReasons(blockReasons);
        return Unit.INSTANCE;
    }

    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem threshold) {
        verificationController.stopTracking();
        adSession.closeOnClickThreshold(threshold);
        getEventBus().dispatch(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        notifyBlockedReasons(blockReasons);
        return Unit.INSTANCE;
    }

    public final void notifyBlockedReasons(Set<AdBlockReason> blockedReasons) {
        if (getAdParams().getEventReporter() != null) {
            getAdParams().getEventReporter().reportBlocked(getAdParams().getAdUnitParams().getPlacementName(),
                    adFormat,
                    adSource.getAdSdk(),
                    adSource.getCreativeId(null),
                    adSource.getAdUnitId(),
                    getAdParams().getImpressionId(),
                    blockedReasons,
                    new HashSet<>(),
                    null,
                    null
            );
        }
    }

    @Override
    public void onStop() {}
}
