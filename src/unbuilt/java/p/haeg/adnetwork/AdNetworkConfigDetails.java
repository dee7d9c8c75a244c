/*
 * Holds per-network configuration sections read from the JSON object selected by a key. The
 * constructor picks the sub-object named by that key and falls back to an empty JSON object.
 * initAll then wraps each named child, such as unitType, wv or cid, in a string or generic config
 * details object. Each object is stored in a field that has a getter.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfigDetails extends PlayerConfigHolder {

    public RefStringConfigAdNetworksDetails unitIdConfig;
    public RefStringConfigAdNetworksDetails unitTypeConfig;
    public RefStringConfigAdNetworksDetails fullScreenConfig;
    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails creativeIdConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails mapHeightConfig;

    public RefStringConfigAdNetworksDetails resIdConfig;

    public RefStringConfigAdNetworksDetails vastTagConfig;
    public RefStringConfigAdNetworksDetails vastEsTagConfig;
    public RefStringConfigAdNetworksDetails htmlTagConfig;

    /**
     * Starts empty so the init methods still have an object to read when configJson is null or
     * lacks the key.
     */
    public JSONObject config = new JSONObject();

    public AdNetworkConfigDetails(JSONObject configJson, String key) {
        super(configJson, key);
        if(configJson != null && configJson.has(key)) {
            config = configJson.optJSONObject(key);
        }
        // initAll is overridable and runs from this constructor, so a subclass override runs
        // before that subclass's own field initializers.
        initAll();
    }

    public final void initUnitType() {
        // optJSONObject returns null for an absent child, so the details object is then built from
        // null.
        JSONObject json = config.optJSONObject("unitType");
        this.unitTypeConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initWebView() {
        // Only wv and mapH use the generic details type; every other key uses the string type.
        JSONObject json = config.optJSONObject("wv");
        this.webViewConfig = new RefGenericConfigAdNetworksDetails(json);
    }

    public final void initAdType() {
        JSONObject json = config.optJSONObject("adType");
        this.adTypeConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initCreativeId() {
        JSONObject json = config.optJSONObject("cid");
        this.creativeIdConfig = new RefStringConfigAdNetworksDetails(json);
    }

    
    public final void initFullScreen() {
        JSONObject json = config.optJSONObject("fs");
        this.fullScreenConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initMapHeight() {
        JSONObject json = config.optJSONObject("mapH");
        this.mapHeightConfig = new RefGenericConfigAdNetworksDetails(json);
    }

    /**
     * Fills each config field from its child key; each init reads only config and assigns its own
     * field.
     */
    public void initAll() {
        initWebView();
        initUnitType();
        initAdType();
        initUnitId();
        initFullScreen();
        initHtmlTag();
        initVastTag();
        initVastEsTag();
        initCreativeId();
        initResId();
        initMapHeight();
    }

    public final void initResId() {
        JSONObject json = config.optJSONObject("resId");
        this.resIdConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initHtmlTag() {
        // The tagHtmlView, tagVast and tagVastEs keys feed the HTML tag and the two VAST tag
        // configs.
        JSONObject json = config.optJSONObject("tagHtmlView");
        this.htmlTagConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initVastTag() {
        JSONObject json = config.optJSONObject("tagVast");
        this.vastTagConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initVastEsTag() {
        JSONObject json = config.optJSONObject("tagVastEs");
        this.vastEsTagConfig = new RefStringConfigAdNetworksDetails(json);
    }

    public final void initUnitId() {
        JSONObject json = config.optJSONObject("unitId");
        this.unitIdConfig = new RefStringConfigAdNetworksDetails(json);
    }
    
    /**
     * The getters return what initAll stored, unless the matching public field has been reassigned
     * since.
     */
    public RefStringConfigAdNetworksDetails getAdTypeConfig() {
        return adTypeConfig;
    }

    public RefStringConfigAdNetworksDetails getCreativeIdConfig() {
        return creativeIdConfig;
    }

    public RefStringConfigAdNetworksDetails getFullScreenConfig() {
        return fullScreenConfig;
    }

    public RefGenericConfigAdNetworksDetails getMapHeightConfig() {
        return mapHeightConfig;
    }

    public RefStringConfigAdNetworksDetails getResIdConfig() {
        return resIdConfig;
    }

    public RefStringConfigAdNetworksDetails getHtmlTagConfig() {
        return htmlTagConfig;
    }

    public RefStringConfigAdNetworksDetails getVastTagConfig() {
        return vastTagConfig;
    }

    public RefStringConfigAdNetworksDetails getVastEsTagConfig() {
        return vastEsTagConfig;
    }

    public RefStringConfigAdNetworksDetails getUnitIdConfig() {
        return unitIdConfig;
    }

    public RefStringConfigAdNetworksDetails getUnitTypeConfig() {
        return unitTypeConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }
}
