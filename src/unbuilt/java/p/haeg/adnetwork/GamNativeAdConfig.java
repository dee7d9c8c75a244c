/*
 * Fills a GAM native ad config from the "native" object of a JSON config. It takes the ad network
 * details from its "data" object, the media duration from "nt_obj"."md" and the native type from
 * "type", each keeping its default of 2 or 1 when the key is missing.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeAdConfig extends GamAdConfig {

    public int mediaDuration = 2;
    public int nativeType = 1;
    public RefJsonConfigAdNetworksDetails adNetworkDetails;


    public GamNativeAdConfig(JSONObject json) {
        super(PlayerType.GAM_NATIVE_CID, null, null);
        // When json is null or has no "native" key, configData is left as the superclass
        // constructor set it.
        if (json != null && json.has("native")) {
            this.configData = json.optJSONObject("native");
        }
        initialize();
    }

    @Override
    public void initialize() {
        super.initialize();
        readAdNetworkDetails();
        readMediaDuration();
        // Only this reader checks configData for null; with none, nativeType stays 1.
        readNativeType();
    }

    public final void readMediaDuration() {
        JSONObject ntObj = configData.optJSONObject("nt_obj");
        if (ntObj != null) {
            // A present "nt_obj" without "md" also gives 2, so only a stored value changes the
            // default.
            mediaDuration = ntObj.optInt("md", 2);
        }
    }

    public final void readAdNetworkDetails() {
        JSONObject data = configData.optJSONObject("data");
        adNetworkDetails = new RefJsonConfigAdNetworksDetails(data);
    }

    public final void readNativeType() {
        if (configData != null) {
            nativeType = configData.optInt("type", 1);
        }
    }

    public RefJsonConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public int getNativeType() {
        return nativeType;
    }
}
