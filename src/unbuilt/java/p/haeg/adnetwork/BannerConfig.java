/*
 * Banner-format configuration that, on every applyConfig, runs the base parsing under the name
 * "banner" and then rebuilds webViewConfig from the "wv" sub-object of configJson.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig extends AdFormatConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public BannerConfig(JSONObject jsonObject) {
        super("banner", jsonObject);
    }

    @Override
    public void applyConfig() {
        super.applyConfig();
        parseWebViewConfig();
    }


    public void parseWebViewConfig() {
        // optJSONObject returns null when "wv" is absent or not an object, so the details are then
        // built from null.
        JSONObject appConfig = configJson.optJSONObject("wv");
        webViewConfig = new RefGenericConfigAdNetworksDetails(appConfig);

    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

}
