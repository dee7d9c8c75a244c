/*
 * Configuration for interstitial ads whose JSON is the "interstitial" sub-object of the given
 * settings. On each applyConfig it runs the base parsing and then rebuilds config from that
 * object's "raw" entry.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends GamAdConfig {

    public RefStringConfigAdNetworksDetails config;

    public IronSourceInterstitialConfig(JSONObject jsonObject) {
        // The base is constructed without JSON. configJson is swapped in afterwards, and
        // applyConfig is then called explicitly so parsing sees it.
        super(PlayerType.IRONSOURCE_INTERSTITIAL_CID, null, null);
        // When the input is null or has no "interstitial" key, configJson keeps whatever the base
        // constructor left there.
        if (jsonObject != null && jsonObject.has("interstitial")) {
            configJson = jsonObject.optJSONObject("interstitial");
        }
        applyConfig();
    }

    @Override
    public void applyConfig() {
        super.applyConfig();
        parseRawConfig();
    }

    public final void parseRawConfig() {
        JSONObject appConfig = configJson.optJSONObject("raw");
        config = new RefStringConfigAdNetworksDetails(appConfig);
    }

    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

}
