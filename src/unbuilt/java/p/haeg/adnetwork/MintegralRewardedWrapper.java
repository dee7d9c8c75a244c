/*
 * Holds a Mintegral rewarded ad served under a mediation SDK, pairing the mediation's extracted
 * data (adData) with a MintegralAdData helper that parses the ad object. Identity queries such as
 * the mediation SDK, unit id, placement and metadata go to adData, while content, click and video
 * URLs come from the helper. onAdLoaded feeds the helper a weak reference to the loaded ad, and
 * release clears both objects.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MintegralRewardedWrapper extends AdHolder implements AdWrapper2 {

    public final MediatorExtraData adData;
    public final MintegralAdData adFormatHelper;

    public MintegralRewardedWrapper(final Object ad,
                                    final List<String> builders,
                                    final MediatorExtraData adData,
                                    final AdNetworkConfig config,
                                    final EventBus eventBus) {
        super(builders, eventBus);
        // Weak, so this holder does not keep the ad object alive.
        setViewRef(new WeakReference<>(ad));
        this.adData = adData;
        this.adFormatHelper = new MintegralAdData(config
                , adData.getAdSdk()
                , AdFormat.REWARDED
                , PlayerType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public AdSdk getAdNetwork() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public void release() {
        super.release();
        adFormatHelper.clear();
        adData.release();
    }

    @Override
    public AdMetadata getMetadata() {
        return adData.getMetadata(AdFormat.REWARDED);
    }

    @Override
    public AdContent getAdContent() {
        return adFormatHelper.getAdContent();
    }

    @Override
    public ViewGroup getAdView() {
        // Null whenever the mediated ad object is not a ViewGroup.
        return adData.getAd() instanceof ViewGroup ? (ViewGroup) adData.getAd() : null;
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public AdJsonType getJsonType() {
        return AdJsonType.REWARDED_AD_JSON;
    }

    @Override
    public void extractData() {
        adFormatHelper.extractData();
    }

    @Override
    public String getClickUrl() {
        return adFormatHelper.getClickUrl();
    }

    @Override
    public String getVideoUrl() {
        return adFormatHelper.getVideoUrl();
    }

    @Override
    public void onAdLoaded(final Object ad) {
        adFormatHelper.parseData(new WeakReference<>(ad));
    }

    @Override
    public NetworkAdData getNetworkAdData() {
        return adFormatHelper;
    }

    @Override
    public String getCreativeId(final Object ad) {
        // The mediation's creative id is preferred; when it is null or empty, the id parsed by the
        // helper is returned.
        if (!TextUtils.isEmpty(adData.getCreativeId(getMediationSdk(), getAdNetwork()))) {
            return adData.getCreativeId(getMediationSdk(), getAdNetwork());
        }
        return adFormatHelper.getCreativeId();
    }

    @Override
    public String getTitle() {
        // Title and description are not extracted for this format and are always null.
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
