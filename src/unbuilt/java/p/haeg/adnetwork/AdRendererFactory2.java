/*
 * Builds the Chartboost interstitial adapter for one set of network params. It picks an extractor
 * depending on whether the ad is mediated and stores it in the params. The extractor's content
 * type then chooses the VAST, JSON or default adapter.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdRendererFactory2 implements AdNetworkFactory2 {

    @Override
    public AdNetworkAdapter2 createAdNetwork(AdNetworkParams params) {

        // The registry entry is cast to the interstitial config type; only the direct path uses
        // it.
        ChartboostInterstitialConfig adType3 = (ChartboostInterstitialConfig) ConfigRegistry.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);

        AdExtractor extractor;
        if (params.isMediated()) {
            extractor = new ChartboostMediatedExtractor();
            extractor.setAdReference(new WeakReference(params.getMediatedAd()));
        }
        else {
            ChartboostInterstitialExtractor interstitialExtractor = new ChartboostInterstitialExtractor(adType3);
            interstitialExtractor.setAdReference(new WeakReference(params.getAd()));
            extractor = interstitialExtractor;
        }
        // Set before any adapter is built, so the adapter receives params that already carry the
        // extractor.
        params.setExtractor(extractor);
        switch (extractor.getContentType()) {
            case VAST:
                return new ChartboostVastInterstitialAdapter(params);
            case JSON:
                return new ChartboostJsonInterstitialAdapter(params);
            default:
                return new ChartboostInterstitialAdapter(params);
        }
    }
}
