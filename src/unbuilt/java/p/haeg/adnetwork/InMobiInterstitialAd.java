/*
 * Presents an InMobi interstitial as an AdHolder, answering queries from two objects given at
 * construction. The ad view, unit id, network name, size and mediation SDK come from adInfo.
 * Content, metadata and the fallback creative id come from the adData extractor.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiInterstitialAd extends AdHolder {

    public final MediatorExtraData adInfo;
    public final AdExtractor<Object> adData;

    public InMobiInterstitialAd(Object ad, List<String> events, MediatorExtraData adInfo, EventBus eventBus, AdExtractor<Object> adData) {
        super(events, eventBus);
        // The ad is held weakly as the view reference.
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.adData = adData;
    }

    @Override
    public void onAdLoaded(Object loadedData) {
        // No-op
    }

    @Override
    public AdSdk getAdNetwork() {
        return AdSdk.INMOBI;
    }

    @Override
    public void registerHooks() {
    }

    @Override
    public ViewGroup getAdView() {
        // Returns null when the stored ad object is not a ViewGroup.
        if (adInfo.getAd() instanceof ViewGroup) {
            return (ViewGroup) (adInfo.getAd());
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdContent() {
        return adData.getAdContent();
    }

    @Override
    public String getAdMetadata() {
        return adData.getAdMetadata();
    }

    @Override
    public String getNetworkName() {
        return adInfo.getNetworkName();
    }

    @Override
    public AdSize getAdSize() {
        return adInfo.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public String getCreativeId(Object params) {
       // Prefers adInfo's creative id for this mediation SDK and INMOBI. If that is null or empty,
       // the extractor's id is used. adInfo is queried twice.
       return !TextUtils.isEmpty(adInfo.getCreativeId(getMediationSdk(), getAdNetwork())) ? adInfo.getCreativeId(getMediationSdk(), getAdNetwork()) : adData.getCreativeId();
    }

    @Override
    public String getAdDescription() {
        return null;
    }

    @Override
    public void release() {
        // The parent is released first, then the extractor, then adInfo.
        super.release();
        adData.release();
        adInfo.release();
    }

    @Override
    public DataExtractor getExtractor() {
        return adData;
    }
}
