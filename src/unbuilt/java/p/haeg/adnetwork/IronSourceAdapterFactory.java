/*
 * Builds the IronSource interstitial adapter, picking the extractor by how the ad arrives. JSON
 * data in the params is read by a JsonAdAdapter; otherwise an IronSourceRawAdapter, set up from
 * the IronSource interstitial config, reads the live ad object. The extractor gets a weak
 * reference to the ad and is stored on the params before the adapter is built.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceAdapterFactory implements AdNetworkFactory2 {

    @Override
    public AdNetworkAdapter2 createAdNetwork(AdNetworkParams adNetworkParams) {
        IronSourceInterstitialConfig config = (IronSourceInterstitialConfig) ConfigManager.getInstance().getConfig(AdSdk.IRONSOURCE,  AdFormat.INTERSTITIAL);

        AdExtractor reader;
        Object ad;
        if(adNetworkParams.hasJsonData()) {
            reader = new JsonAdAdapter(AdFormat.INTERSTITIAL);
            ad = adNetworkParams.getJsonData();
        } else {
            reader = new IronSourceRawAdapter(config, adNetworkParams);
            ad = adNetworkParams.getAd();
        }
        reader.setAdReference(new WeakReference<>(ad));
        adNetworkParams.setAdExtractor(reader);
        // The adapter class follows the extractor's reported data type, not the hasJsonData flag
        // itself.
        if(reader.getDataType() == AdDataType.JSON) {
            return new IronSourceJsonAdapter(adNetworkParams);
        } else {
            return new IronSourceInterstitialAdapter(adNetworkParams);
        }
    }
}
