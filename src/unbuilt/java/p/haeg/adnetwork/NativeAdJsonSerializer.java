/*
 * Turns Facebook Audience Network native ads into flat JSON of their text fields and image URLs.
 * toJson checks NativeAd before NativeAdBase because NativeAd is passed as a NativeAdBase to the
 * shared field writer, so the reverse order would send it down the base branch and drop
 * "creativeType". Any other object gives null. The extractor-based toJson ignores the ad and
 * returns the extractor's data only when that is already a JSONObject.
 */
package p.haeg.adnetwork;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonSerializer implements NativeAdJsonExtractor {

    @Override
    public JSONObject toJson(Object adObject) throws JSONException {
        if (adObject instanceof NativeAd) {
            return serializeNativeAd((NativeAd) adObject);
        }
        if (adObject instanceof NativeAdBase) {
            return serializeNativeAdBase((NativeAdBase) adObject);
        }
        // For example, a non-Facebook ad object yields null, not an empty object.
        return null;
    }

    public final JSONObject serializeNativeAd(NativeAd nativeAd) throws JSONException {
        JSONObject json = serializeNativeAdBase(nativeAd);
        // Added on top of every base field.
        json.put("creativeType", nativeAd.getAdCreativeType());
        return json;
    }

    public final JSONObject serializeNativeAdBase(NativeAdBase nativeAdBase) throws JSONException {
        JSONObject json = new JSONObject();
        // Image fields hold the URL or null; org.json's put with a null value removes the key, so
        // a missing icon, choices icon or cover image leaves its key out of the object.
        json.put("icon", nativeAdBase.getAdIcon() != null ? nativeAdBase.getAdIcon().getUrl() : null);
        json.put("advertiser", nativeAdBase.getAdvertiserName());
        json.put("body", nativeAdBase.getAdBodyText());
        json.put("untrimmedBodyText", nativeAdBase.getAdUntrimmedBodyText());
        json.put("callToActionText", nativeAdBase.getAdCallToAction());
        json.put("headline", nativeAdBase.getAdHeadline());
        json.put("starRating", nativeAdBase.getAdStarRating());
        json.put("choicesIcon", nativeAdBase.getAdChoicesIcon() != null ? nativeAdBase.getAdChoicesIcon().getUrl() : null);
        json.put("choicesImageUrl", nativeAdBase.getAdChoicesImageUrl());
        json.put("choicesLinkUrl", nativeAdBase.getAdChoicesLinkUrl());
        json.put("choicesText", nativeAdBase.getAdChoicesText());
        json.put("coverImage", nativeAdBase.getAdCoverImage() != null ? nativeAdBase.getAdCoverImage().getUrl() : null);
        json.put("linkDescription", nativeAdBase.getAdLinkDescription());
        json.put("socialContext", nativeAdBase.getAdSocialContext());
        json.put("translation", nativeAdBase.getAdTranslation());
        json.put("promotedTranslation", nativeAdBase.getPromotedTranslation());
        json.put("sponsoredTranslation", nativeAdBase.getSponsoredTranslation());
        return json;
    }

    @Override
    public JSONObject toJson(Object adObject, AdViewExtractor adViewExtractor) {
        if (adViewExtractor.getData() instanceof JSONObject) {
            return (JSONObject) adViewExtractor.getData();
        }
        return null;
    }

    @Override
    public DataEnricher getMetaData() {
        // No metadata enricher is offered for these ads.
        return null;
    }
}
