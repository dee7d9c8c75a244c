/*
 * Adapts IronSource interstitials to the base ad-network adapter. The constructor hands the base
 * class a factory built from the ad params for IronSource interstitials, loads the IronSource
 * interstitial config and registers the ad view; createInterstitial then builds adState from the
 * loaded ad. When an activity is attached, the ad's WebView is taken from JsResponses or else
 * searched for asynchronously, and either way stored in webViewHolder. onAdLoaded also sends a
 * load event to the AdNetworkInfo, marked as validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class IronSourceInterstitialAdapter extends BaseAdNetworkAdapter {

    public IronSourceInterstitialConfig interstitialAd;

    public IronSourceInterstitialAdapter(AdNetworkParams params) {

        super(
                params,
                new AdMobAdapterFactory(new FeaturesParams(params.getAdObject(), params.getAdUnitName(), AdSdk.IRONSOURCE, IronSourceInfo.INSTANCE.getSdkVersion(), AdFormat.INTERSTITIAL, params.getMediationParams().getMediationSdk(), params.getMediationParams().getAdUnitId(), new AdMobRequestOptions(), null)),
                false
        );
        // Sets interstitialAd, which findWebView later reads for its network details.
        initInterstitial();
        registerAd(params.getAdView(), params.getMediationParams(), null, null);
    }

    public final void initInterstitial() {
        interstitialAd = (IronSourceInterstitialConfig) ConfigManager.getInstance().getAdConfig(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void createInterstitial(Object param, MediatorExtraData mediatorExtraData) {
        try {
            // On failure the exception is only logged and adState keeps its earlier value.
            adState = new IronSourceInterstitialAdState(param, getAdContext(), mediatorExtraData, (AdEventListener) getAdParams().getAdListener(), getEventHandler(), getAdParams().getExtras());
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        try {
            WebView webView = JsResponses.getWebView(activity);
            if (webView != null) {
                attachWebView(webView);
            } else {
                // No WebView is available yet, so an asynchronous search hands one to
                // attachWebView when it is found.
                findWebView(activity);
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    public final void findWebView(Activity activity) {

        PlayerType webViewKey = PlayerType.IRONSOURCE_INTERSTITIAL_WEBVIEW;

        // Reads adState's placement key, so createInterstitial must have set adState; any
        // exception lands in attachActivity's catch and is logged.
        ObjectSearch.findAsync(webViewKey, WebView.class, activity, interstitialAd.getNetworkDetails().getActualMd(adState.getPlacementKey(), AdFormat.INTERSTITIAL), this::attachWebView);
    }

    @Override
    public void reloadInterstitial() {
        // Reload only refetches the config; adState and the attached WebView are kept.
        initInterstitial();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object param) {
        super.onAdLoaded(param);

        try {
            AdNetworkInfo adNetworkInfo = getAdParams().getAdNetworkInfo();
            // Without an AdNetworkInfo no event is sent, though the base class has already handled
            // the load.
            if (adNetworkInfo == null) return;
            // The ad info is null when createInterstitial never set adState.
            EventBridgeParams eventBridgeParams = new EventBridgeParams(
                    AdFormat.INTERSTITIAL,
                    getAdParams().getMediationParams().getAdUnitId(),
                    getAdParams().getMediationParams().getNetworkName(),
                    AdSdk.IRONSOURCE,
                    adState != null ? adState.getAdInfo((Object) null) : null,
                    getAdParams().getPlacement(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
            );
            adNetworkInfo.notifyAdEvent(eventBridgeParams);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void attachWebView(WebView webView) {
        webViewHolder.setWebView(webView);
    }
}
