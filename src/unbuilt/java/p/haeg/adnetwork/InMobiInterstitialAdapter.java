/*
 * Interstitial adapter for InMobi ads, built on a feature factory configured for InMobi
 * interstitials. It looks up the InMobiAdapter from the registry, and onAdObjectReady wraps the ad
 * object in an InMobiInterstitialWrapper. On show and on load, reportEvent hands the quality
 * monitor a WebViewLookup; after a load, a lookup that finds no WebView sends an event marked
 * AD_VALIDATED_ON_DISPLAY. Release also removes this ad's entry from the shared extras map.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public class InMobiInterstitialAdapter extends BaseAdNetworkAdapter {

    public InMobiAdapter inMobiAdapter;

    public InMobiInterstitialAdapter(AdNetworkParams params) {
        super(params, new AdMobAdapterFactory(new FeaturesParams(params.getContext(), params.getScope(), AdSdk.INMOBI, FeatureDefaults.INSTANCE.get(),
                AdFormat.INTERSTITIAL, params.getAdInfo().getAdNetwork(), params.getAdInfo().getAdUnitId(), new AdMobRequestOptions(), null)), false);
        // The adapter lookup comes before initialize, since reportEvent returns early while
        // inMobiAdapter is null.
        initAdapter();
        initialize(params.getAdObject(), params.getAdInfo(), null, null);
    }

    public final void initAdapter() {
        // Null if the registry has no InMobi interstitial adapter, in which case reportEvent does
        // nothing.
        this.inMobiAdapter = (InMobiAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdObjectReady(Object adObject, MediatorExtraData extraData) {
        this.adWrapper = new InMobiInterstitialWrapper(adObject, getNetworkConfig(), extraData, getDataExtractor(), (AdExtractor<Object>) getParams().getExtractor());
    }

    @Override
    public void onShown(Activity activity) {
        super.onShown(activity);
        reportEvent(activity, "onAdDisplayed", null);
    }

    @Override
    public void onAdReset() {
        // A reset fetches the adapter from the registry again.
        initAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Only the load path passes a callback; onShown passes null, so its lookup result triggers
        // nothing here.
        reportEvent(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void release() {
        super.release();
        // Removes this ad's key from the shared extras after the base release.
        Map<String, Object> extras = AdObjectHolder.Companion.getExtras();
        if (extras != null) {
            extras.remove(getParams().getAdInfo().getAdKey());
        }
    }

    public final void reportEvent(Object adObject, String event, WebViewCallback callback) {
        // No tracking without an ad object or an adapter.
        if (adObject == null) {
            return;
        }
        if (inMobiAdapter == null) {
            return;
        }
        AdQualityMonitor adsQualityPostExit = getQualityMonitor();
        CoroutineScope coroutineScope = getParams().getScope();
        PlayerType playerType = PlayerType.INMOBI_INTERSTITIAL_WEBVIEW;
        // Value taken from the adapter config for this network and the interstitial format, passed
        // into the lookup.
        int md = inMobiAdapter.getConfig().getActualMd(adWrapper.getAdNetwork(), AdFormat.INTERSTITIAL);
        AdTracker adTracker = this.adTracker;
        AdQualityConfig adQualityConfig = qualityConfig;
        // Null thresholds when no quality config is set.
        QualityThresholds config = adQualityConfig != null ? adQualityConfig.getThresholds() : null;
        Class<InMobiInterstitialAdapter> adClass = InMobiInterstitialAdapter.class;
        Function1 webViewCallback = null;
        if (callback != null) {
            // Adapts the callback to a Kotlin Function1, casting the found object to WebView.
            webViewCallback = view -> callback.invoke((WebView) view);
        }
        adsQualityPostExit.track(new WebViewLookup(coroutineScope, playerType, adObject, md, adTracker, adClass, event, config, webViewCallback));
    }

    public final Unit onWebViewReady(WebView view) {
        // Only a missing WebView sends an event; a found view returns with no action. The event
        // carries resolveAdString(null) when a wrapper exists.
        if (view == null) {
            if (getParams().getEventBridge() != null) {
                getParams().getEventBridge().send(new EventBridgeParams(AdFormat.INTERSTITIAL, getParams().getAdInfo().getAdUnitId(), getParams().getAdInfo().getAdView(),
                        AdSdk.INMOBI, adWrapper != null ? adWrapper.resolveAdString(null) : null, getParams().getAhListener(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY));
            }
        }
        return Unit.INSTANCE;
    }

    public interface WebViewCallback {
        Unit invoke(WebView view);
    }
}
