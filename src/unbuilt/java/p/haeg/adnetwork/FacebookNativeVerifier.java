/*
 * Native verifier for Facebook NativeAd objects that resolves a network adapter and keeps the
 * adapter's data and network info.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeVerifier extends NativeAdVerifierBase<NativeAd> {

    public FacebookNativeVerifier(MediationParams params) {
        super(params);
    }
    @Override
    public AdRequestData createImpression(NativeAd nativeAd, JSONObject json) {
        // Uses the placement id as the request key and takes the SDK from adNetworkInfo, which
        // collectAdData assigns.
        return new AdRequestData(nativeAd.getPlacementId(), adNetworkInfo.getAdSdk());
    }

    @Override
    public Object getExtraData() {
        return null;
    }

    @Override
    public void collectAdData(NativeAd nativeAd) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.FACEBOOK, nativeAd, AdFormat.NATIVE, mediationConfig);
        mediatorExtraData.setAdSdk(AdSdk.FACEBOOK);
        resolvedAdapter = AdNetworkFactory.INSTANCE.resolveAdapter(buildAdapterRequest(nativeAd, mediatorExtraData, "FacebookAdapter"));
        // If no adapter resolves, adapterData and adNetworkInfo keep their earlier values.
        if (isAdapterMissing(resolvedAdapter, "FacebookAdapter")) {
            return;
        }
        AdResult3 result = resolvedAdapter.getResult();
        adapterData = result.getAdapterData();
        adNetworkInfo = result.getAdNetworkInfo();
    }
}
