/*
 * Holds one ad network's part of a JSON configuration and turns four of its sub-objects, "cid",
 * "tag", "urls" and "wv", into details objects. The constructor narrows the given JSON to the
 * object stored under the type key and then calls loadAll, so all four fields are set before a
 * subclass constructor body runs. Each load method reads only from the current config, so calling
 * it again after config changes rebuilds that one field.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfig {

    /**
     * Starts as an empty object, so with a null config or no entry for the type each load method
     * still has something to read and gets null for every key.
     */
    public JSONObject config = new JSONObject();
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    /**
     * Example: config {"admob":{"cid":{...}}} with type "admob" makes this.config the inner
     * object, so cid is built from {...} while tag, urls and wv are built from null.
     */
    public AdNetworkConfig(JSONObject config, String type) {
        if (config != null && config.has(type)) {
            this.config = config.optJSONObject(type);
        }
        // loadAll and every load method are final, so a subclass cannot change what runs during
        // construction.
        loadAll();
    }

    public final void loadCid() {
        // optJSONObject returns null when the key is absent or is not an object, and the details
        // constructor then receives that null.
        JSONObject cidConfigObject = config.optJSONObject("cid");
        cidConfig = new RefStringConfigAdNetworksDetails(cidConfigObject);
    }

    public final void loadAll() {
        loadCid();
        loadTag();
        loadUrls();
        loadWv();
    }

    public final void loadTag() {
        JSONObject tagConfigObject = config.optJSONObject("tag");
        tagConfig = new RefStringConfigAdNetworksDetails(tagConfigObject);
    }

    public final void loadUrls() {
        JSONObject urlsConfigObject = config.optJSONObject("urls");
        urlsConfig = new RefGenericConfigAdNetworksDetails(urlsConfigObject);
    }

    public final void loadWv() {
        JSONObject wvConfigObject = config.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(wvConfigObject);
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }
}
