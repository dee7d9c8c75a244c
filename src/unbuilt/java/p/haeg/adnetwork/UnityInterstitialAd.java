/*
 * Adapter for interstitial ads from AdSdk.UNITY. It is built with an MRAID player-data provider
 * and a LandingPageResolver, and binding gives the resolver the source URL of a UnityJsonAdData
 * extractor. On load it looks for the current Unity WebViewApp's WebView. If found, it marks the
 * ad displayed and hands the view to webViewHandler. Otherwise it reports the ad as not verified
 * and clears the view. isDisplayed decides whether a show activity still collects player data.
 * Completion and show results are forwarded to ShowModule as COMPLETED.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.show.ShowModule;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class UnityInterstitialAd extends BaseAdNetworkAdapter {

    public final LandingPageResolver sampleWriter;
    /**
     * Set true on load when a Unity WebView exists, which makes onShowActivity skip
     * notifyAdDisplayed. destroy sets it back to false.
     */
    public final AtomicBoolean isDisplayed = new AtomicBoolean(false);

    public UnityInterstitialAd(AdNetworkParams params) {
        // buildConfig is static so it can be called in the argument to super(), before the
        // instance exists.
        super(params, buildConfig(params), false);
        // The resolver must exist before initAd receives it.
        sampleWriter = new LandingPageResolver(Dispatchers.getDefault());
        initAd(params.getAdObject(), params.getAdInfo(), null, sampleWriter);
    }

    public static AdMobAdapterFactory buildConfig(AdNetworkParams params) {
        return new AdMobAdapterFactory(new FeaturesParams(params.getSource(), params.getScope(), AdSdk.UNITY, UnityInterstitialFeatures.INSTANCE.getFeatures(), AdFormat.INTERSTITIAL, params.getAdInfo().getMediationSdk(), params.getAdInfo().getAdUnitId(), buildCreativeConfig(params), null));
    }

    public static PlayerDataProvider buildCreativeConfig(AdNetworkParams params) {
        return new DefaultPlayerDataProvider(new AdRequestConfig(AdSdk.UNITY, AdFormat.INTERSTITIAL, AdDataType.MRAID, params.getScope(), PlayerType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null));
    }

    public final void reportValidatedOnDisplay() {
        AdNetworkParams adNetworkParams = getParams();
        // Returns without reporting when there are no params or no network info.
        if (adNetworkParams == null) return;
        AdNetworkInfo adNetworkInfo = adNetworkParams.getAdNetworkInfo();
        if (adNetworkInfo == null) return;

        adNetworkInfo.onAdNotVerified(new EventBridgeParams(
                AdFormat.INTERSTITIAL,
                adNetworkParams.getAdInfo().getAdUnitId(),
                adNetworkParams.getAdObject(),
                AdSdk.UNITY,
                adWrapper != null ? adWrapper.getAdData(null) : null,
                adNetworkParams.getExtraData(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
        ));
    }

    public final void notifyUnityShowComplete() {
        if (ClassUtils.isClassAvailable("com.unity3d.services.ads.operation.show.ShowModule")) {
            // The state is always COMPLETED, whatever the show result code was.
            ShowModule.getInstance().onUnityAdsShowComplete(getParams().getAdInfo().getPlacementId(), UnityAds.UnityAdsShowCompletionState.COMPLETED);
        }
    }

    @Override
    public void onShowActivity(Activity activity) {
        super.onShowActivity(activity);
        if (activity != null) {
            // Data is collected only when no WebView was found at load.
            if (!isDisplayed.get()) {
                notifyAdDisplayed(activity);
            }
            // Published for every non-null activity, whether or not collection ran.
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    public final void notifyAdDisplayed(Activity activity) {
        getPlayerCollector().collect(new PlayerDataRequest(
                requireParams().getScope(),
                PlayerType.UNCACHEABLE,
                activity,
                0,
                webViewHandler,
                UnityInterstitialAd.class,
                "onAdDisplayed",
                qualityConfig != null ? qualityConfig.getRequestData() : null,
                null
        ));
    }

    @Override
    public void onClose() {
        // adWrapper stays null if bindAdData failed.
        if (adWrapper != null) {
            adWrapper.onClose();
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        try {
            if (ClassUtils.isClassAvailable("com.unity3d.services.core.webview.WebViewApp")) {
                WebViewApp currentApp = WebViewApp.getCurrentApp();
                // A null current app falls through to the not-verified report and a null view
                // below.
                if (currentApp != null) {
                    WebView unityCurrentView = currentApp.getWebView();
                    // With no WebView, the ad is reported as validated on display. With a WebView,
                    // it counts as already displayed.
                    if (unityCurrentView == null) {
                        reportValidatedOnDisplay();
                    } else {
                        isDisplayed.set(true);
                    }
                    webViewHandler.setWebView(unityCurrentView);
                    // Returning here skips the fallback, so a found app is never reported twice.
                    return;
                }
            }
            reportValidatedOnDisplay();
            // Casting null selects the setWebView overload that takes an android.webkit.WebView.
            webViewHandler.setWebView((android.webkit.WebView) null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAdCompleted() {
        // ShowModule is notified before the superclass handles completion.
        notifyUnityShowComplete();
        super.onAdCompleted();
    }

    @Override
    public void onAdHidden() {
        super.onAdHidden();
    }

    @Override
    public void bindAdData(Object adData, MediatorExtraData mediatorExtraData) {
        try {
            AdExtractor<Object> extractor = (AdExtractor<Object>) getParams().getExtractor();
            adWrapper = new UnityInterstitialAdWrapper(adData, getCallback(), mediatorExtraData, extractor, getEventBus(), requireParams().isDirect());
            // This is skipped when wrapper construction throws.
            trackSample(extractor);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void trackSample(AdExtractor<Object> extractor) {
        try {
            // Only UnityJsonAdData supplies a source URL. Other extractors leave the resolver
            // unchanged.
            if (extractor != null && extractor instanceof UnityJsonAdData) {
                UnityJsonAdData jsonAdData = (UnityJsonAdData) extractor;
                sampleWriter.setSourceUrl(jsonAdData.getSourceUrl());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // A later load starts with isDisplayed false again.
        isDisplayed.set(false);
    }

    @Override
    public Unit onShowResult(Long resultCode) {
        // Both onAdCompleted and onShowResult call this, so one show can notify ShowModule twice.
        notifyUnityShowComplete();
        return super.onShowResult(resultCode);
    }
}
