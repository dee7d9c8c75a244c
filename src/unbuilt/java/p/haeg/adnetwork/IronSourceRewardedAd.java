/*
 * Verifies rewarded ads for AdSdk.IRONSOURCE. The constructor builds the adapter factory, loads
 * the registry config and then calls initAd. When a show activity arrives, it queues a player-data
 * request that uses the config's JSON MD. The same condition drives two methods. When another
 * mediator serves the ad and it is not direct, getVerificationStatus waits for diagnosing and
 * onAdLoaded reports the ad as not verified, to be validated on display. Otherwise the status is
 * DO_NOT_WAIT and nothing is reported.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedAd extends AbstractAdVerifier {

	public ironSourceConfig config;

	public IronSourceRewardedAd(AdNetworkParams params) {
		super(params, new AdMobAdapterFactory(new FeaturesParams(params.getSource(), params.getScope(), AdSdk.IRONSOURCE, IronSourceRewardedFeatures.INSTANCE.getFeatures(), AdFormat.REWARDED, params.getAdInfo().getMediationSdk(), params.getAdInfo().getAdUnitId(), new AdMobRequestOptions(), null)), false);
		// notifyAdDisplayed dereferences config, so the registry must hold an entry for this SDK
		// and format.
		loadConfig();
		initAd(params.getAdObject(), params.getAdInfo(), null);
	}

	public final void loadConfig() {
		// The registered entry must be an ironSourceConfig, or the cast throws ClassCastException.
		config = (ironSourceConfig) AdConfigRegistry.getInstance().getConfig(AdSdk.IRONSOURCE, AdFormat.REWARDED);
	}


	@Override
	public void onShowActivity(Activity activity) {
		super.onShowActivity(activity);

		// A null activity skips the player-data collection. The superclass still sees it.
		if (activity != null) {
			notifyAdDisplayed(activity);
		}
	}

	public final void notifyAdDisplayed(Activity activity) {
		getPlayerCollector().collect(new PlayerDataRequest(
				requireParams().getScope(),
				PlayerType.IRONSOURCE_REWARDED_WEBVIEW,
				activity,
				config.getConfig().getJsonMD(),
				webViewHandler,
				IronSourceRewardedAd.class,
				"onAdDisplayed",
				qualityConfig != null ? qualityConfig.getRequestData() : null,
				null
		));
	}

	@Override
	public JSONObject extractJson(Object adData) {
		AdViewExtractor adView = adWrapper.getViewExtractor();
		if (adView == null) return null;
		Object data = adView.getData();
		// Any non-null data must be a JSONObject, or the cast throws.
		return data != null ? (JSONObject) data : null;
	}

	@Override
	public VerificationStatus getVerificationStatus() {
		// Example: with mediation SDK AdSdk.IRONSOURCE, or a direct ad, the status is DO_NOT_WAIT.
		// Any other mediator on a non-direct ad gives WAIT_FOR_DIAGNOSING.
		if (requireParams().getAdInfo().getMediationSdk() == AdSdk.IRONSOURCE || getParams().isDirect()) {
			return VerificationStatus.DO_NOT_WAIT;
		} else {
			return VerificationStatus.WAIT_FOR_DIAGNOSING;
		}
	}

	@Override
	public void onAdLoaded(Object adData) {
		super.onAdLoaded(adData);
		// This is the WAIT_FOR_DIAGNOSING condition from getVerificationStatus, plus a non-null
		// AdNetworkInfo. In that case the load is reported as not verified, with reason
		// AD_VALIDATED_ON_DISPLAY.
		if (requireParams().getAdNetworkInfo() != null &&
				requireParams().getAdInfo().getMediationSdk() != AdSdk.IRONSOURCE &&
				!requireParams().isDirect()
		) {
			requireParams().getAdNetworkInfo().onAdNotVerified(new EventBridgeParams(
					AdFormat.REWARDED,
					requireParams().getAdInfo().getAdUnitId(),
					requireParams().getAdInfo().getAdObject(),
					AdSdk.IRONSOURCE,
					adWrapper != null ? adWrapper.getAdData(null) : null,
					requireParams().getExtraData(),
					DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
			));
		}
	}


	@Override
	public void bindAdData(Object adData, MediatorExtraData mediatorExtraData) {
		try {
			// If construction throws, the error is logged and adWrapper keeps its previous value.
			adWrapper = new IronSourceRewardedAdWrapper(adData, getCallback(), mediatorExtraData, getEventBus(), (AdExtractor<Object>) requireParams().getExtractor(), requireParams().isDirect());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public Object extractAdData(Object adObject, String fInfo) {
		// The raw ad object is passed on unchanged, and fInfo is ignored.
		return adObject;
	}

	@Override
	public void onAdDisplayedHandler(Object adObject) {
		handleAdDisplayed(adObject);
	}

	@Override
	public Object extractDisplayData(Object adObject) {
		return null;
	}

}
