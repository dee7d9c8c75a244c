/*
 * Reads data out of Google Mobile Ads responses and the app manifest. passWinningCredentials and
 * reportBiddingWinner write what they find into a MediatorExtraData, and getAdMobAppId returns an
 * encoded string. Missing input makes each method return early without writing, or return null.
 */
package p.haeg.adnetwork;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mibefen.sdk.engine.MibeFen;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseUtils {

    /**
     * Copies credentials from the first adapter response whose class name equals the mediation
     * adapter class name; if none matches, including when that name is null, mediatorExtraData is
     * left unchanged.
     */
    public static void passWinningCredentials(ResponseInfo responseInfo, MediatorExtraData mediatorExtraData) {
        if (responseInfo == null || responseInfo.getAdapterResponses() == null) return;

        String mediation = responseInfo.getMediationAdapterClassName();

        for (AdapterResponseInfo info : responseInfo.getAdapterResponses()) {
            if (info.getAdapterClassName().equals(mediation)) {
                mediatorExtraData.setCredentials(info.getCredentials());
                return;
            }
        }
    }

    public static void reportBiddingWinner(Object adResponse, MediatorExtraData mediatorExtraData, String networkName) {
        // Locale.US keeps lower-casing the same on every device locale, so a name such as
        // "...AdMobAdapter" always becomes "...admobadapter" and passes this check.
        if (adResponse != null && networkName.toLowerCase(Locale.US).contains("admobadapter")) {
            try {
                SearchResult<String> searchResult = StringSearch.searchUncached(adResponse, "external_label", 5);
                if (searchResult != null && searchResult.getValue() != null) {
                    // The found string must be JSON shaped like
                    // {"bidding_data":[{"external_label":"won","buyer_network_id":"..."}]}; a
                    // string that is not JSON throws a JSONException, which is caught below.
                    JSONObject json = new JSONObject(searchResult.getValue());
                    if (!json.has("bidding_data")) return;

                    JSONArray biddingDataArray = json.getJSONArray("bidding_data");

                    for (int i = 0; i < biddingDataArray.length(); i++) {
                        JSONObject bidObj = biddingDataArray.getJSONObject(i);
                        // Only the first entry labelled "won", in any letter case, is used; the
                        // loop returns right after recording it.
                        if (bidObj.optString("external_label", "").equalsIgnoreCase("won")) {
                            mediatorExtraData.setBuyerNetworkId(bidObj.optString("buyer_network_id"));
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the manifest's app id meta-data with its dots removed and then encoded by AdUtils,
     * or null when there is no context, no meta-data or no value; any throwable, such as a missing
     * package, is logged and also gives null.
     */
    public static String getAdMobAppId() {
        try {
            Context context = MibeFen.getContext();
            if (context == null) return null;

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) return null;

            String appIdRaw = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            if (appIdRaw == null || appIdRaw.isEmpty()) return null;

            // String.replace matches literally rather than as a regex, so every dot is removed;
            // for example "a.b.c" becomes "abc".
            appIdRaw = appIdRaw.replace(".", "");
            return AdUtils.INSTANCE.encodeBase64(appIdRaw);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
