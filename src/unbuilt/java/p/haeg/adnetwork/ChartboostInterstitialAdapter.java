/*
 * Connects an interstitial from a second ad SDK, played through a VAST media player, to
 * BaseAdNetworkAdapter. Static builders assemble the superclass parameters, and the constructor
 * then loads the network config and sets up the session. loadAdContent wraps the third-party
 * object. When an activity starts, any found player or SurfaceView is passed to the event bus, and
 * an "onAdDisplayed" webview event is sent for the activity. onAdLoaded reports the ad as not
 * verified with reason AD_VALIDATED_ON_DISPLAY, and reloadConfig re-reads the config.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialAdapter extends BaseAdNetworkAdapter {

    /**
     * Read by sendWebViewEvent to choose the player metadata. Replaced by reloadConfig.
     */
    public ChartboostAdConfig adConfig;

    public ChartboostInterstitialAdapter(AdNetworkParams adNetworkParams) {
        // The builders are static because no instance method can be called inside the super(...)
        // argument.
        super(adNetworkParams, buildAdRequest(adNetworkParams), false);
        initConfig();
        setUpAdSession(null, adNetworkParams.getAdUnitParams(), null, null);
    }

    public static AdMobAdapterFactory buildAdRequest(AdNetworkParams adNetworkParams) {
        return new AdMobAdapterFactory(
                new FeaturesParams(
                        adNetworkParams.getAdObject(),
                        adNetworkParams.getMediationSdk(),
                        AdSdk.CHARTBOOST,
                        ChartboostSdkHelper.INSTANCE.getSdkData(),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getAdUnitParams().getScreenParams(),
                        adNetworkParams.getAdUnitParams().getNetworkName(),
                        buildPlayerConfig(adNetworkParams),
                        null
                )
        );
    }

    /**
     * The VAST data type selects the player path, and no name string is given. The volume
     * controller and the wrapper are both built from the same requestConfig instance.
     */
    public static PlayerMuteSupport buildPlayerConfig(AdNetworkParams adNetworkParams) {
        AdRequestConfig requestConfig = new AdRequestConfig(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.getMediationSdk(),
                PlayerType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.INSTANCE.getDefault(),
                Dispatchers.INSTANCE.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
        return new ChartboostMediaPlayer(
                new ExoPlayerVolumeController(requestConfig),
                new AdWrapper(requestConfig)
        );
    }

    public final void initConfig() {
        adConfig = (ChartboostAdConfig) ConfigManager.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        // The player lookup runs even when the activity is null; the webview event is sent only
        // for a non-null activity.
        trackPlayerView(activity);
        if (activity != null) {
            sendWebViewEvent(activity);
        }
    }

    public final void trackPlayerView(Activity activity) {
        // Searches the activity's views for either the media3 PlayerView or a SurfaceView class
        // name.
        View playerView = ViewFinder.findViewByClassNames(activity, new String[]{"androidx.media3.ui.PlayerView", "android.view.SurfaceView"});
        if (playerView != null) {
            getEventBus().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    public final void sendWebViewEvent(Object view) {
        // Nothing is sent before loadAdContent has produced a wrapper.
        if (adSource == null) {
            return;
        }
        getPlayerEventDispatcher().send(
                new PlayerEvent(
                        getAdParams().getCoroutineScope(),
                        PlayerType.CHARTBOOST_INTERSTITIAL_WEBVIEW,
                        view,
                        adConfig.getPlayerSettings().getActualMd(adSource.getMediationNetwork(), AdFormat.INTERSTITIAL),
                        this.verificationController,
                        ChartboostInterstitialAdapter.class,
                        "onAdDisplayed",
                        this.adSession != null ? this.adSession.getRequestData() : null,
                        null
                )
        );
    }

    @Override
    public void onAdLoaded(Object callbackModel) {
        super.onAdLoaded(callbackModel);

        // A not-verified report is sent on every load. The creative id is null when no wrapper
        // exists yet.
        if (getAdParams().getEventReporter() != null) {
            getAdParams().getEventReporter().reportNotVerified(new EventBridgeParams(
                    AdFormat.INTERSTITIAL,
                    getAdParams().getAdUnitParams().getNetworkName(),
                    getAdParams().getAdUnitParams().getPlacementName(),
                    AdSdk.CHARTBOOST,
                    adSource != null ? adSource.getCreativeId(null) : null,
                    getAdParams().getImpressionId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
            ));
        }
    }

    @Override
    public void loadAdContent(Object thirdPartyAdObject, MediatorExtraData adViewData) {
        try {
            // Failures are logged, and adSource keeps its earlier value. The extractor is cast to
            // AdObjectData, so an extractor of another type fails here.
            adSource = new ChartboostAdWrapper(thirdPartyAdObject, getMediationParams(), adViewData, null, (AdObjectData) getAdParams().getAdViewExtractor(), getEventBus());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void reloadConfig() {
        // Re-reads only adConfig; super.reloadConfig is not called.
        initConfig();
    }
}
