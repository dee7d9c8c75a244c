/*
 * Verifies one loaded or displayed ad against rule sets and drives its blocking, reporting and
 * verification signals. Ad data arrives through onAdLoaded or onAdDisplayedHandler, and subclasses
 * turn it into a data object and JSON via extractAdData, extractDisplayData and extractJson.
 * verifyJsonAd then checks the click URL, the impression tracker and the JSON in turn through the
 * rule matcher. evaluateBlockRules records the first blocking and the first reporting decision in
 * shared fields, which verificationCallback reads back for the tracker. A WebViewAd session from
 * startVerificationSession receives decisions and block actions, and releaseResources tears down
 * the session, wrapper, tracker, matcher and triggers.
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

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAdVerifier extends AdAdapter2 {

    /**
     * When true, blocks go to session.blockInline and onAdLoaded finishes the session; otherwise
     * blocks target the tracker's WebView.
     */
    public boolean inlineMode;
    /**
     * The verifier's own state and reason sets; getResult combines it with the tracker's result.
     */
    public AdResult result;
    public final AdTracker tracker;
    public AdWrapper2 adWrapper;
    public WebViewAd session;
    public AdRuleMatcher ruleMatcher;
    public AdFormat adFormat;
    public DirectMediationAdNotVerifyReason notVerifyReason;
    /**
     * First decision that evaluated to REPORT_AND_SEND; once it is non-null, isReported is true
     * and later report decisions no longer reach the session.
     */
    public AdBlockDecision reportingResult = null;
    /**
     * First decision that evaluated to BLOCK_AND_SEND; once it is non-null, isBlocked is true and
     * verifyJsonAd skips all further checks.
     */
    public AdBlockDecision blockingResult = null;

    /**
     * Created only for full-screen formats, so this field and clickThresholdTrigger stay null for
     * other formats.
     */
    public EventTrigger<Long> durationLimitTrigger;
    public EventTrigger<ClickThresholdData.ClickThresholdItem> clickThresholdTrigger;


    /**
     * Hooks the tracker calls back into; its block and report answers come from the two decision
     * fields above.
     */
    public final AdEventListener verificationCallback = new AdEventListener() {
        @Override
        public boolean isBlocked() {
            return blockingResult != null;
        }

        @Override
        public void onBlockRequested() {
            AbstractAdVerifier.this.handleBlocked();
        }

        @Override
        public void onMediaTypeExtracted() {
            // Publishes the media type event only the first time the shared flag is seen unset.
            if (getMediaTypeExtracted().get()) {
                return;
            }
            getMediaTypeExtracted().set(true);
            getEventBus().publish(AdEvent.ON_AD_MEDIA_TYPE_EXTRACTED, getAdInfo());
        }

        @Override
        public void onAdBlocked(WeakReference<WebView> adView, Set<AdBlockReason> blockedReasons, String message, String details) {
            // Blocks reported by the tracker bypass evaluateBlockRules, so blockingResult and the
            // result state are not changed on this path.
            if (session != null) {
                session.markBlocked();
            }
            AbstractAdVerifier.this.dispatchBlocked();
            getEventBus().publish(AdEvent.ON_AD_BLOCKED, blockedReasons.toArray(new AdBlockReason[blockedReasons.size()]));
            // The tracker passes no report reasons here, so an empty set goes out with the block
            // reasons.
            notifyBlockReasons(adView, blockedReasons, new HashSet<>(), message, details);
        }

        @Override
        public void onReasonsDetected(WeakReference<WebView> adView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String message, String details) {
            notifyBlockReasons(adView.get(), blockReasons, reportReasons, message, details);
        }

        @Override
        public boolean isReported() {
            return reportingResult != null;
        }

        @Override
        public void onDataGenerated(String generatedData) {
            if (session != null) {
                session.onDataGenerated(generatedData);
            }
        }

        // Messages from the tracker are ignored.
        @Override
        public void onMessage(String tag, String data) {
        }

    };

    public AbstractAdVerifier(AdNetworkParams adNetworkParams, AdMobAdapterFactory adapterCreator, boolean inline) {
        super(adNetworkParams, adapterCreator);
        this.inlineMode = inline;
        // initTriggers reads adFormat, so this assignment has to come first.
        adFormat = adapterCreator.getConfig().getAdFormat();
        initTriggers();
        // Created before the tracker because the tracker is given this matcher.
        ruleMatcher = new AdRuleMatcher();

        // The impression tracker is passed only when a view extractor exists; otherwise the
        // tracker gets null.
        tracker = new AdTracker(
                verificationCallback,
                adFormat,
                adNetworkParams.getAdView(),
                adNetworkParams.getAdListener(),
                adNetworkParams.getMediationInfo().getMediationSdk(),
                adNetworkParams.getViewExtractor() != null ? adNetworkParams.getViewExtractor().getImpressionTracker() : null,
                ruleMatcher,
                false
        );

        result = new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Inline mode expects a session from startVerificationSession before load; that session is
        // finished as soon as the ad loads.
        if(inlineMode) session.finish();
        tracker.onAdLoaded();
        // A null result means no data at load time, which defers verification to display.
        Object adData = extractAdData(ad, null);
        this.adWrapper.onAdLoaded(adData);
        if (adData != null) {
            processAdData(ad, adData);
        } else {
            // This reason is what lets reportMissingJsonData log later if display yields no data
            // either.
            notVerifyReason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY;
            if (getParams().getEventBridge() != null) {
                getParams().getEventBridge().reportNotVerified(new EventBridgeParams(
                        adFormat,
                        getParams().getMediationInfo().getMediation(),
                        getParams().getMediationInfo().getMediationSdk(),
                        adWrapper.getAdSdk(),
                        adWrapper != null ? adWrapper.resolveClickUrl(null) : null,
                        getParams().getSessionId(),
                        notVerifyReason
                ));
            }
        }
    }


    public final void initTriggers () {
        initDurationTrigger();
        initClickThresholdTrigger();
    }

    public final void initDurationTrigger () {
        // Duration and click-threshold triggers exist only for full-screen formats.
        if (adFormat.isFullScreenFormat()) {
            durationLimitTrigger = new EventTrigger<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationLimitExceeded);
            getEventBus().register(durationLimitTrigger);
        }
    }
    public final void initClickThresholdTrigger() {
        if (adFormat.isFullScreenFormat()) {
            clickThresholdTrigger = new EventTrigger<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onClickThresholdExceeded);
            getEventBus().register(clickThresholdTrigger);
        }
    }

    @Override
    public void onActivityAttached(Activity activity) {
        adWrapper.attachActivity(activity);
        super.onActivityAttached(activity);
    }

    /**
     * Returns the network's ad data object, or null when none can be read yet.
     */
    public abstract Object extractAdData(Object ad, String unmatchedString);


    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getAdSdk();
    }

    public AdType3 getAdInfo() {
        return adWrapper.getAdInfo();
    }


    @Override
    public boolean isSessionActive() {
        return session != null && session.isActive();
    }

    @Override
    public AdResult getResult() {
        // Combines this verifier's rule result with the tracker's result through AdResult.merge.
        return result.merge(tracker.getResult());
    }

    @Override
    public void refreshSession() {
        // refreshSession and finishSession require a session created by startVerificationSession.
        session.refresh();
    }

    @Override
    public void finishSession() {
        session.complete();
    }


    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always WAIT_FOR_DIAGNOSING, whatever the rule outcome.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public abstract void bindAdData(Object ad, MediatorExtraData mediatorExtraData);

    /**
     * The primary format is the verifier's format while the format field is fixed to NATIVE; the
     * constructor takes the given URL, and setClickUrl then sets the wrapper's click URL.
     */
    public final AdRequestData createImpressionData(String clickUrl) {
        AdRequestData dataModel = new AdRequestData(clickUrl, adWrapper.getAdSdk());
        dataModel.setPrimaryAdFormat(adFormat);
        dataModel.setAdFormat(AdFormat.NATIVE);
        dataModel.setDataType(adWrapper.getDataType());
        dataModel.setAdapterSdk(getParams().getAdapterSdk());
        dataModel.setBiddingId(getParams().getMediationInfo().getBiddingId());
        dataModel.setClickUrl(adWrapper.getClickUrl());
        return dataModel;
    }

    /**
     * Binds the ad first so the wrapper holds its data before the session starts; the ad unit id
     * becomes the session's clickUrl argument.
     */
    public void bindAdWithSession(Object adView, MediatorExtraData mediatorExtraData, DataEnricher extraData) {
        bindAdData(adView, mediatorExtraData);
        startVerificationSession(mediatorExtraData.getAdUnitId(), extraData);
    }

    /**
     * Replaces any earlier session. The tracker is attached only after the new session is started,
     * and the bidding id and adapter SDK are set after start.
     */
    public final void startVerificationSession(String clickUrl, DataEnricher extraData) {
        session = new WebViewAd(
                createImpressionData(clickUrl),
                adWrapper,
                extraData,
                adFormat,
                getParams().getMediationInfo().getMediationSdk(),
                getEventBus(),
                getParams().getListener(),
                getAdapterFactory().getEventHandler(),
                getParams().getMediationInfo().getMediationConfig()
        );
        session.start(
                clickUrl, 
                adWrapper, 
                adWrapper.getSessionData(), 
                extraData
        );
        tracker.attach(adWrapper, session);
        session.setBiddingId(getLoadParams().getMediationInfo().getBiddingId());
        session.setAdapterSdk(getParams().getAdapterSdk());
    }

    /**
     * The session receives the ad and its JSON before rule evaluation, so it already has them when
     * evaluateBlockRules reports a decision.
     */
    public void processAdData(Object ad, Object adData) {
        JSONObject json = extractJson(adData);
        if (session != null) {
            session.onAdData(ad, json);
        }
        verifyJsonAd(ad, json);
    }

    /**
     * Turns extracted data into JSON; verifyJsonAd counts null or empty JSON as missing.
     */
    public abstract JSONObject extractJson(Object adData);

    /**
     * Checks run in a fixed order and stop at the first one that blocks: click URL rules, then
     * impression tracker rules, then JSON rules. A match that only reports lets later checks
     * continue. The ad is marked verified only when nothing blocks, and any exception is logged
     * and leaves it unverified.
     */
    public final void verifyJsonAd(Object adObject, JSONObject extractedJson) {
        // Once an ad is blocked it is not checked again.
        if (blockingResult != null) {
            return;
        }
        if (!adWrapper.isVerificationEnabled()) {
            return;
        }

        try {
            String clickUrl = adWrapper.resolveClickUrl(adObject);
            if (!TextUtils.isEmpty(clickUrl)) {
                AdBlockDecision clickReason = ruleMatcher.matchUrl(getAdSdk(), clickUrl);
                if(clickReason.matched) {
                    boolean isBlocked = evaluateBlockRules(adObject, extractedJson, clickReason);
                    if(isBlocked) {
                        return;
                    }
                }
            }
            AdViewExtractor adViewExtractor = getParams().getViewExtractor();
            if (adViewExtractor != null && adViewExtractor.getImpressionTracker() != null) {
                AdBlockDecision trackerReason = ruleMatcher.matchTracker(adViewExtractor.getImpressionTracker());
                if (trackerReason.matched) {
                    boolean isBlocked = evaluateBlockRules(adObject, extractedJson, trackerReason);
                    if (isBlocked) {
                        return;
                    }
                }
            }
            // Missing JSON is reported to the tracker, but the JSON rules still run on it.
            if (extractedJson == null || extractedJson.length() <= 0) {
                tracker.onJsonMissing();
            }
            // Decisions pass through a HashSet, so duplicates collapse and their order is not
            // fixed; this includes which one becomes blockingResult.
            Set<AdBlockDecision> decisions = new HashSet<>(ruleMatcher.matchJson(extractedJson));
            boolean isBlocked = evaluateBlockRules(adObject, extractedJson, decisions.toArray(new AdBlockDecision[0]));

            if (isBlocked) {
                return;
            }
            // Reached only when no check blocked, even if some rules reported.
            markVerified(clickUrl);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void markVerified(String clickUrl) {
        result.changeAdStateIfNeeded(AdStateResult.VERIFIED, AdBlockReason.NONE);
        if (getParams().getEventBridge() != null) {
            getParams().getEventBridge().reportVerified(new EventBridgeParams(
                    adFormat,
                    getParams().getMediationInfo().getMediation(),
                    getParams().getMediationInfo().getMediationSdk(),
                    adWrapper.getAdSdk(),
                    clickUrl,
                    getParams().getSessionId()
            ));
        }
    }

    /**
     * Sets each decision's SDK state, evaluates it, and collects BLOCK_AND_SEND and
     * REPORT_AND_SEND reasons; other outcomes are ignored. Example: one decision giving
     * REPORT_AND_SEND with reason A and one giving BLOCK_AND_SEND with reason B yield blockReasons
     * {B} and reportedReasons {A}. The ad is then blocked and the method returns true. It returns
     * false on a JSONException.
     */
    public final boolean evaluateBlockRules(Object adObject, JSONObject extractedJson, AdBlockDecision... blockDecisions) {
        try {
            // Captured before the loop so each decision kind is sent to the session only the first
            // time it appears across calls.
            boolean previouslyBlocked = blockingResult != null;
            boolean previouslyReported = reportingResult != null;
            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportedReasons = new HashSet<>();
            String detail = null;
            String message = null;

            AdSdkState adSdkState = AdTrackerHolder.getState(adWrapper.getAdSdk());
            for (AdBlockDecision decision : blockDecisions) {
                decision.setSdkState(adSdkState);
                AdDecisionResult result = decision.evaluate(false);
                switch (result) {
                    case BLOCK_AND_SEND:
                        // Keeps the earliest blocking decision across calls; later ones only add
                        // reasons.
                        if (blockingResult == null) {
                            blockingResult = decision;
                        }
                        blockReasons.add(decision.getReason());
                        // Message and detail come from the first blocking decision in this call
                        // that has non-empty values.
                        if (TextUtils.isEmpty(detail)) {
                            detail = decision.getDetail();
                        }
                        if (TextUtils.isEmpty(message)) {
                            message = decision.getMessage();
                        }
                        break;
                    case REPORT_AND_SEND:
                        if (reportingResult == null) {
                            reportingResult = decision;
                        }
                        reportedReasons.add(decision.getReason());
                        break;
                }
            }
            // Reasons accumulate in the result across calls, and the sets drop duplicates.
            this.result.blockReasons.addAll(blockReasons);
            this.result.reportReasons.addAll(reportedReasons);
            if (!blockReasons.isEmpty()) {
                if (!previouslyBlocked && session != null) {
                    session.reportDecision(adObject, extractedJson, blockingResult, true, false);
                }
                handleBlocked();
                result.changeAdStateIfNeeded(AdStateResult.BLOCKED, null);

                adWrapper.onBlocked();

                // Inline sessions block in place; otherwise the tracker's current WebView is
                // blocked through a weak reference.
                if (inlineMode && session != null) {
                    session.blockInline();
                }
                else if (session != null) {
                    session.blockWebView(new WeakReference<>(tracker.getWebView()));
                }
                // Tracking stops and the blocked event goes out only after the ad and the session
                // have been blocked.
                tracker.stop();
                dispatchBlocked();
                getEventBus().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            }

            if (!reportedReasons.isEmpty()) {
                // The report decision goes to the session whenever a reporting rule matched.
                if (!previouslyReported && reportingResult != null && session != null) {
                    // Reached only for the first reporting decision across calls, and only when a
                    // session exists.
                    session.reportDecision(adObject, extractedJson, reportingResult, false, false);
                }
                result.changeAdStateIfNeeded(AdStateResult.REPORTED, null);
            }
            // Message and detail are passed in the parameter order of notifyBlockReasons.
            notifyBlockReasons(adObject, blockReasons, reportedReasons, message, detail);
            // True only if this call found a block reason, even when the ad was already blocked
            // earlier.
            return !blockReasons.isEmpty();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Sends nothing when both sets are empty, so a call with no matched decision has no effect
     * here.
     */
    public final void notifyBlockReasons(Object adObject, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportedReasons, String message, String details) {

        if (blockReasons.isEmpty() && reportedReasons.isEmpty()) {
            return;
        }

        if (getParams().getEventBridge() != null) {
            getParams().getEventBridge().reportBlockReasons(
                    getParams().getMediationInfo().getMediationSdk(),
                    adFormat,
                    adWrapper.getAdSdk(),
                    adWrapper.resolveClickUrl(adObject),
                    adWrapper.getAdUnitId(),
                    getParams().getSessionId(),
                    blockReasons,
                    reportedReasons,
                    message,
                    details);
        }
    }

    /**
     * Returns display-time ad data, or null when none is available.
     */
    public abstract Object extractDisplayData(Object adData);

    @Override
    public void onAdDisplayedHandler(Object ad) {
        // Banners skip display-time processing entirely, including the superclass handler.
        if(adFormat == AdFormat.BANNER) {
            return;
        }
        if (adWrapper != null) {
            adWrapper.onAdDisplayed();
        }

        super.onAdDisplayedHandler(ad);
        Object adData = extractDisplayData(ad);
        this.adWrapper.onAdLoaded(adData);
        if (adData != null) {
            processAdData(ad, adData);
        } else {
            // Display gave no data either; reportMissingJsonData logs only if load had also found
            // none.
            reportMissingJsonData();
        }
    }

    public final void reportMissingJsonData() {
        try {
            // Only the path where load deferred verification to display is logged.
            if (notVerifyReason != DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY) {
                return;
            }
            // Needs a session, since its request data fills the log text; any failure is logged
            // and swallowed.
            AdRequestData impressionData = session.getRequestData();
            StringBuilder status = new StringBuilder()
                    .append("Not sending impression cause extracted JSON data is null \n")
                    .append("Status[AD_VALIDATED_ON_DISPLAY]\n")
                    .append("onAdDisplayed from AdNetworkClass[" + this.getClass().getName() + "] \n")
                    .append("AdFormat[" + impressionData.getPrimaryAdFormat() + "]\n")
                    .append("AdNetwork[" + impressionData.getAdapterSdk() + "]\n")
                    .append("Mediation[" + impressionData.getMediationSdk() + "]\n")
                    .append("ImpressionId[" + impressionData.getImpressionId().toString() + "]");

            AdEventReporter.reportEvent(LogCategory.JSON_DATA_MISSING, status.toString());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void releaseResources() {
        notVerifyReason = null;
        if (session != null) {
            session.release();
        }
        adWrapper.release();
        tracker.release();
        if(ruleMatcher != null) {
            ruleMatcher.release();
            ruleMatcher = null;
        }
        result.releaseResources();
        // The triggers exist only for full-screen formats; for other formats these fields are
        // already null.
        getEventBus().unregister(durationLimitTrigger);
        durationLimitTrigger = null;

        getEventBus().unregister(clickThresholdTrigger);
        clickThresholdTrigger = null;

        // Clearing the decision fields makes isBlocked and isReported false again.
        blockingResult = null;
        reportingResult = null;
        super.releaseResources();
    }

    @Override
    public void onStop() {

    }
    @Override
    public void onReportResult(AdReportResultInfo result, ReportResultCallback callback) {
        if (session != null) {
            session.onReportResult(result);
        }
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Runs when the duration trigger fires and needs a session. It stops tracking, informs the
     * session, and publishes and reports the force-close reason. blockingResult and the result
     * state are left unchanged. It returns Unit to fit the Kotlin function type the trigger takes.
     */
    public Unit onDurationLimitExceeded (Long duration) {
        tracker.stop();
        session.onDurationLimitExceeded(duration);
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        notifyAdBlocked(reasons);
        return Unit.INSTANCE;
    }

    /**
     * Same flow as onDurationLimitExceeded, with the click threshold reason instead.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        tracker.stop();
        session.onClickThresholdExceeded(clickThresholdItem);
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        notifyAdBlocked(reasons);

        return Unit.INSTANCE;
    }

    /**
     * Reports block reasons only, with no report reasons, message or detail; the click URL is
     * resolved without an ad object.
     */
    public final void notifyAdBlocked(Set<AdBlockReason> reasons) {
        if (getParams().getEventBridge() != null) {
            getParams().getEventBridge().reportBlockReasons(
                    getParams().getMediationInfo().getMediationSdk(),
                    adFormat,
                    adWrapper.getAdSdk(),
                    adWrapper.resolveClickUrl(null),
                    adWrapper.getAdUnitId(),
                    getParams().getSessionId(),
                    reasons,
                    new HashSet<>(),
                    null,
                    null);
        }
    }

}
