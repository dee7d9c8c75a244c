/*
 * Adapts a banner ad view and its extraction callback to the AdWrapper2 interface. The SDK is
 * reported as ARITY when the placement matches a configured keyword list and as GAM otherwise, and
 * isAllowed is the inverse of that match. resolveAdString tries several value sources in turn,
 * caching what it finds, and destroy detaches the view listener and releases the ad info.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BannerAdWrapper extends BaseAdWrapper implements AdWrapper2 {

    public final AdContentExtractor config;
    public final AdExtractor<Object> adCallback;
    public final MediatorExtraData adInfo;
    public final WeakReference<Object> adViewRef;
    /**
     * Filled by onAdLoaded and resolveAdString, and cleared by destroy.
     */
    public String cachedResult;
    public JsTagsArity settings = null;
    /**
     * Only ever set to true, so a placement that did not match is rescanned on each call.
     */
    public Boolean keywordMatch = null;
    /**
     * Gates the callback fallback step in resolveAdString.
     */
    public Boolean fallbackEnabled = false;

    public BannerAdWrapper(Object ad, MediatorExtraData extraData, AdContentExtractor config, AdExtractor<Object> adCallback, boolean fallbackEnabled) {
        this.adViewRef = new WeakReference<>(ad);
        this.adInfo = extraData;
        this.config = config;
        this.adCallback = adCallback;
        this.fallbackEnabled = fallbackEnabled;
    }

    @Override
    public AdSdk getAdSdk() {
        if (matchesBlockList()) {
            return AdSdk.ARITY;
        }
        return AdSdk.GAM;
    }

    @Override
    public ViewGroup getContainerView() {
        // Null when the ad info's view is not a ViewGroup.
        if (this.adInfo.getAdView() instanceof ViewGroup) {
            return (ViewGroup) this.adInfo.getAdView();
        } else {
            return null;
        }
    }

    @Override
    public BaseAdExtractor<?> getAdListener() {
        return adCallback;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdMarkup() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public AdType2 getAdData() {
        return adCallback != null ? adCallback.getAdData() : null;
    }

    @Override
    public String getPlacement() {
        return adCallback != null ? adCallback.getPlacement() : null;
    }

    @Override
    public boolean isAllowed() {
        return !matchesBlockList();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public String getDebugInfo() {
        return null;
    }

    @Override
    public AdSize getAdSettings() {
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getAdNetwork() {
        return adInfo.getAdNetwork();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void destroy() {
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup) {
            ((ViewGroup) adViewRef.get()).setOnHierarchyChangeListener(null);
            adViewRef.clear();
        }
        cachedResult = null;
        adInfo.release();
    }

    /**
     * Returns the text after the first "=" in the first regex match, e.g. a match "price=1.25"
     * yields "1.25"; a match without "=" throws inside the try, which is logged, and the result is
     * null.
     */
    public final String extractValue(String value) {
        // The pattern is compiled anew on every call.
        Pattern pattern = Pattern.compile(config.getRegexConfig().getReg());
        Matcher matcher = pattern.matcher(value);
        try {
            if (matcher.find()) {
                if (matcher.group(0) != null) {
                    return matcher.group(0).split("=")[1];
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    public boolean isNotLoaded() {
        // An unknown load state counts as not loaded.
        if (adCallback != null) {
            MediationInfo loadedState = adCallback.getLoadState();
            if (loadedState != null) {
                return !loadedState.isLoaded();
            }
        }
        return true;
    }

    @Override
    public MediationInfo getLoadState() {
        if (adCallback != null) {
            return adCallback.getLoadState();
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (adCallback != null) {
            adCallback.setAdView(adViewRef);
        }
        // Caches a value looked up by network and SDK; resolveAdString returns it if it is
        // non-empty.
        cachedResult = adInfo.lookupValue(getAdNetwork(), getAdSdk());
    }

    @Override
    public void setCustomData(String data) {
        if (adCallback != null)
            adCallback.setCustomData(data);
    }

    @Override
    public boolean matchesBlockList() {
        if (settings == null) {
            // Settings are fetched once and reused.
            settings = JsTagsArityProvider.get();
        }
        if (!settings.isEnabled()) {
            return false;
        }
        // The first keyword contained in the placement sets the match, e.g. placement "home_top"
        // with keyword "top".
        if (keywordMatch == null) {
            String adPlacement = getPlacement();
            // A null placement is treated as no match, and keywordMatch stays null so a later call
            // checks again.
            if (adPlacement == null) {
                return false;
            }
            Iterable<String> blockedKeywords = settings.getKeywords();
            for (String item : blockedKeywords) {
                if (adPlacement.contains(item)) {
                    keywordMatch = true;
                    break;
                }
            }
        }
        return keywordMatch != null && keywordMatch;
    }

    public void forwardValue(String value) {
        try {
            // Only a ForwardingAdExtractor receives the value; any other callback ignores it, and
            // exceptions are logged.
            if (adCallback instanceof ForwardingAdExtractor) {
                ((ForwardingAdExtractor) adCallback).receiveValue(value);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public String resolveAdString(Object adView) {
        // Sources in order: the resolver, the cached value, the callback fallback, then regex
        // extraction from the view; "" if all are empty. A non-null resolver result is returned
        // even when empty.
        String cpm = AdValueResolver.resolve(getAdNetwork(), adInfo);
        if (cpm != null) {
            return cpm;
        }
        if (!TextUtils.isEmpty(cachedResult)) {
            return cachedResult;
        }
        if (fallbackEnabled && adCallback != null) {
            // This overwrites any earlier empty cached value. With no callback this step is
            // skipped, as elsewhere in the class.
            cachedResult = adCallback.getFallbackValue();
        }
        if (!TextUtils.isEmpty(cachedResult)) {
            return cachedResult;
        }
        String pricePoint = config.extractContent(adView, getAdNetwork(), AdFormat.BANNER);
        // If no content is extracted, the cached value is left as it was.
        if (pricePoint != null) {
            cachedResult = extractValue(pricePoint);
        }
        if (!TextUtils.isEmpty(cachedResult)) {
            return cachedResult;
        }
        return "";
    }

    @Override
    public void attachActivity(Activity activity) {

    }
}
