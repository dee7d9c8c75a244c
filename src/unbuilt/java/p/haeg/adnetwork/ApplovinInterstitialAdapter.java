/*
 * Connects a full-screen interstitial from one ad SDK to the verification pipeline. Static
 * builders assemble the feature and player parameters for the superclass constructor, and the
 * constructor then loads the network config and binds the session. loadAdContent wraps the
 * third-party object around the ad-view extractor from the params. onAdShown keeps a weak
 * reference to the shown object and opens an ObjectSession tracker. onActivityStarted sends
 * "onAdDisplayed" player events to the activity and to the stored ad view, and passes any matching
 * player view to the event bus. release drops the tracker and the weak reference after the
 * superclass release.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ApplovinInterstitialAdapter extends AbstractAdVerifier {

    /**
     * Assigned once in the constructor by initAdConfig. refreshState, trackDisplayedView and
     * sendEvent all dereference it without a null check.
     */
    public AdConfig adConfig;
    /**
     * Holds a value only after createTracker succeeds, and is cleared by releaseTracker.
     */
    public ObjectSession adObjectSession;
    public final ViewBoundsTracker viewBoundsTracker;
    /**
     * Held weakly so the adapter does not keep the shown ad object alive. trackDisplayedView reads
     * it, and release clears it.
     */
    public WeakReference<Object> adViewRef;

    public ApplovinInterstitialAdapter(AdNetworkParams adNetworkParams) {
        // The builder must be static because Java allows no instance method calls inside the
        // super(...) argument.
        super(adNetworkParams, buildAdRequest(adNetworkParams), false);
        // Built before initAdConfig runs, but refreshState needs both the tracker and adConfig
        // before it can work.
        viewBoundsTracker = new ViewBoundsTracker(adNetworkParams.getAdUnitParams().getScreenParams());
        initAdConfig();
        bindAdWithSession(adNetworkParams.getAdInstance(), adNetworkParams.getAdUnitParams(), null);
    }

    public static AdMobAdapterFactory buildAdRequest(AdNetworkParams adNetworkParams) {
        return new AdMobAdapterFactory(
                new FeaturesParams(
                        adNetworkParams.getAdObject(),
                        adNetworkParams.getMediationSdk(),
                        AdSdk.APPLOVIN,
                        AdObjectUtils.INSTANCE.getSdkData(),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getAdUnitParams().getScreenParams(),
                        adNetworkParams.getAdUnitParams().getNetworkName(),
                        buildMediaPlayer(adNetworkParams),
                        null
                )
        );
    }

    /**
     * The JSON data type selects the player path. Background work uses the default dispatcher and
     * UI work uses the main dispatcher, and the player type's string form is passed as the
     * player's name.
     */
    public static PlayerMuteSupport buildMediaPlayer(AdNetworkParams adNetworkParams) {
        return new AdRequestHolder(
                new AdRequestConfig(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        adNetworkParams.getMediationSdk(),
                        PlayerType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        Dispatchers.INSTANCE.getDefault(),
                        Dispatchers.INSTANCE.getMain(),
                        PlayerType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    public final void initAdConfig() {
        adConfig = (AdConfig) ConfigManager.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Superclass handling runs first, and only then are the display events sent to the new
        // activity.
        super.onActivityStarted(activity);
        trackDisplayedView(activity);
    }

    @Override
    public JSONObject extractJson(Object callbackModel) {
        AdViewExtractor adViewData = adSource.getAdViewExtractor();
        // No extractor yet means no JSON. A non-JSONObject payload would throw ClassCastException
        // at the cast.
        if (adViewData == null) return null;
        Object data = adViewData.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public void refreshState() {
        // Re-measures view bounds using the tracking rules from the network config and the current
        // ad unit parameters.
        viewBoundsTracker.update(adConfig.getViewTrackingConfig(), getAdParams().getAdUnitParams());
    }

    @Override
    public void onAdShown(Object callbackModel) {
        // The reference is stored before createTracker so that a later onActivityStarted can still
        // reach the shown ad view.
        adViewRef = new WeakReference<>(callbackModel);
        createTracker(adViewRef);
        handleDisplayedAd(callbackModel);
    }

    public final void releaseTracker() {
        // Safe to call repeatedly: the session is released once and then nulled.
        if (adObjectSession != null) {
            adObjectSession.release();
            adObjectSession = null;
        }
    }

    public final void trackDisplayedView(Activity activity) {
        if (activity != null) {
            // The activity receives the event before the player view lookup. A null activity skips
            // all three steps, including the event for the ad view.
            sendEvent(activity, "onAdDisplayed");
            // Searches the activity's views for one matching the package keys listed in the JSON
            // player config.
            View playerView = ViewFinder.findViewByPackageKeys(activity, adConfig.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (playerView != null) {
                getEventBus().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            }
            if (adViewRef != null) {
                Object adView = adViewRef.get();
                // The shown object may already have been garbage-collected, in which case no event
                // is sent for it.
                if (adView != null) {
                    sendEvent(adView, "onAdDisplayed");
                }
            }
        }
    }

    @Override
    public void loadAdContent(Object thirdPartyObject, MediatorExtraData proxyData) {
        AdViewExtractor adViewData = getAdParams().getAdViewExtractor();
        // Without an extractor, adSource keeps whatever value it had before, possibly null.
        if (adViewData == null) {
            return;
        }
        // The extractor is cast to AppLovinAdData, so an extractor of a different type throws
        // ClassCastException here.
        adSource = new AppLovinAdWrapper(thirdPartyObject, getMediationParams(), proxyData, AdType2.INTERSTITIAL_AD_JSON, (AppLovinAdData) adViewData, getEventBus());
    }

    public final void sendEvent(Object view, String playerEvent) {
        // Request data is attached only when a session exists; otherwise null is sent.
        getPlayerEventDispatcher().send(new PlayerEvent(getAdParams().getCoroutineScope(), PlayerType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW, view, adConfig.getPlayerSettings().getJsonMD(), this.verificationController, ApplovinInterstitialAdapter.class, playerEvent, this.adSession != null ? this.adSession.getRequestData() : null, null));
    }

    @Override
    public Object extractAdData(Object callbackModel, String tag) {
        // The event is sent, and the callback object is returned unchanged as the ad data.
        sendEvent(callbackModel, "onAdLoadedExcludeData");
        return callbackModel;
    }

    @Override
    public Object extractDisplayData(Object callbackModel) {
        return null;
    }

    @Override
    public void release() {
        // Superclass teardown runs first; the tracker and the weak reference are cleared
        // afterwards.
        super.release();
        releaseTracker();

        if (adViewRef != null) {
            adViewRef.clear();
            adViewRef = null;
        }
    }

    public final void createTracker(WeakReference<Object> adView) {
        try {
            // Any failure is logged, including a failed cast of the extractor or a null adSource.
            // adObjectSession then keeps its previous value.
            adObjectSession = new ObjectSession(getEventBus(), adView, AdFormat.INTERSTITIAL, PlayerType.APPLOVIN_INTERSTITIAL_OBJECT, (AdObjectData) adSource.getAdViewExtractor());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
