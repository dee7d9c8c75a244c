/*
 * Adapts a GAM interstitial ad object to `AdHolder`: the ad is kept behind a weak reference and
 * wrapped in an `AdWrapper` for the interstitial format. Request ID, mediation info and tag all go
 * through that wrapper, while unit ID, SDK version and format info come from the mediator data.
 * `resolveAdValue` looks first in the resolver, then in a cached value, and only then fetches
 * content and parses it with the configured regex.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAdapter extends AdHolder {

    public final MediatorExtraData adProvider;
    public final AdWrapper adWrapper;
    public String parsedValue;
    public final AdConfig adConfig;

    public GamInterstitialAdapter(Object ad, List<String> patterns, MediatorExtraData adProvider, AdConfig adConfig, EventBus eventBus) {
        super(patterns, eventBus);
        this.setViewRef(new WeakReference<>(ad));
        this.adProvider = adProvider;
        this.adConfig = adConfig;

        // The wrapper gets the mediator's SDK, while `getAdSdk` always reports GAM.
        adWrapper = new AdWrapper(adConfig, adProvider.getAdSdk(), AdFormat.INTERSTITIAL, PlayerType.GAM_INTERSTITIAL_JSON);
    }

    /**
     * Does nothing; the cleanup lives in `release`.
     */
    @Override
    public void clear() {

    }

    @Override
    public void release() {
        super.release();
        parsedValue = null;
        adProvider.clear();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public String getAdUrl() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adProvider.getAdUnitId();
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getRequestId() {
        return adWrapper != null ? adWrapper.getId() : null;
    }

    @Override
    public void onAdLoaded(Object object) {
        // The argument is ignored: the wrapper is attached to the stored view reference, and the
        // resolver's value is cached for `resolveAdValue`.
        if (adWrapper != null && getViewRef() != null) {
            adWrapper.attach(getViewRef());
        }
        parsedValue = adProvider.resolveAdProvider(getNetwork(), getAdSdk());
    }

    @Override
    public String getSdkVersion() {
        return adProvider.getSdkVersion();
    }

    @Override
    public AdSize getAdFormatInfo() {
        return adProvider.getAdFormatInfo(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getNetwork() {
        return adProvider.getAdSdk();
    }

    /**
     * Takes the first regex match and returns the text after its first '='. A match "id=abc" gives
     * "abc", "id" gives null, and "a=b=c" gives "b". The pattern is compiled again on every call.
     */
    public final String parseValue(String data) {
        Pattern pattern = Pattern.compile(this.adConfig.getRegConfig().getReg());
        Matcher matchResult = pattern.matcher(data);
        boolean foundSubTerm = matchResult.find();
        if (foundSubTerm && matchResult.group(0) != null) {
            String[] parts = matchResult.group(0).split("=");
            return parts.length > 1 ? parts[1] : null;
        } else {
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        // False only when the wrapper has mediation info and that info is empty; no wrapper or no
        // info counts as enabled.
        if (adWrapper != null) {
            MediationInfo info = adWrapper.getInfo();
            if (info != null) {
                return !info.isEmpty();
            }
        }
        return true;
    }

    @Override
    public MediationInfo getMediationInfo() {
        return adWrapper != null ? adWrapper.getInfo() : null;
    }

    @Override
    public String resolveAdValue(Object object) {

        // Content is fetched only when the resolver and the cached value both come up empty. The
        // result is "" rather than null when nothing is found.
        String adProviderString = AdResolver.resolve(getNetwork(), adProvider);

        if (adProviderString != null) {
            return adProviderString;
        } else if (!TextUtils.isEmpty(parsedValue)) {
            return parsedValue;
        }

        String value = adConfig.fetchAdContent(object, this.getNetwork(), AdFormat.INTERSTITIAL);

        if (value != null) {
            parsedValue = parseValue(value);
        }

        return this.parsedValue != null ? this.parsedValue : "";
    }

    @Override
    public void setTag(String tag) {
        if (adWrapper != null) {
            adWrapper.setTag(tag);
        }
    }

    @Override
    public AdViewExtractor<?> getAdWrapper() {
        return adWrapper;
    }


}
