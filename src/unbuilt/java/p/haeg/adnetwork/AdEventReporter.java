/*
 * Builds event reports and queues them on the endpoint manager, after a sampling check whose rate
 * comes from the remote "rates" settings object. The three convenience methods all pass a null
 * last-event key, so they never archive anything. sendReport checks the rate first. A skipped
 * report archives the key at once. A report that goes out archives it only after the endpoint
 * reports SUCCESS. saveLastEvent works on PrefsStore.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class AdEventReporter {

    public static void reportEvent(LogCategory logCategory, String content) {
        // With no explicit key, the category name becomes the tag, and the request data is an
        // empty AdRequestData.
        sendReport(null, logCategory, logCategory.name(), content, new AdRequestData("", null));
    }

    public static void reportEventWithParams(LogCategory logCategory, String content, AdRequestData requestData) {
        sendReport(null, logCategory, logCategory.name(), content, requestData);
    }

    public static void reportEventWithKey(LogCategory logCategory, String key, String content) {
        sendReport(null, logCategory, key, content, new AdRequestData("", null));
    }

    /**
     * Sends a report unless it is sampled out; the last-event key is archived when skipped or after a successful send.
     */
    public static void sendReport(String lastEventKey, LogCategory logCategory, String key, String content, AdRequestData requestData) {
        if (!isRateAllowed(logCategory)) {
            saveLastEvent(lastEventKey);
            return;
        }
        try {
            // The tag, report type and data are set on the object returned by copy(), not on
            // requestData itself.
            AdRequestData baseRequestData = requestData.copy();
            // An empty key or empty content leaves the copied tag or data as it was.
            if (!TextUtils.isEmpty(key)) {
                baseRequestData.setTag(key);
            }
            baseRequestData.setReportType(logCategory);
            if (!TextUtils.isEmpty(content)) {
                baseRequestData.setData(content);
            }
            EndPointRequest request = new EndPointRequest(baseRequestData, EndPointResponse.class, (result, urlOrErrorText, adRequestData) -> {
                if (result == EndPointResult.SUCCESS) {
                    if (!TextUtils.isEmpty(lastEventKey)) {
                        saveLastEvent(lastEventKey);
                    }
                }
            });
            EndPointManager.getInstance().enqueue(request);
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    public static boolean isRateAllowed(LogCategory logCategory) {
        JSONObject rates = RemoteConfig.INSTANCE.getSettings().getJson("rates");
        // An empty rates object means no sampling, so every category is reported.
        if (rates.length() < 1) {
            return true;
        }
        double defaultRate = rates.optDouble("default", 1f);
        // Example: with rates {"default":0.5,"banner":0.1}, category BANNER looks up "banner" and
        // gets 0.1. A category with no entry gets 0.5, and without "default" it gets 1. Locale.US
        // keeps the lowercasing the same on every device locale.
        double rate = rates.optDouble(logCategory.name().toLowerCase(Locale.US), defaultRate);
        return ClassUtils.shouldSample(rate);
    }

    public static void saveLastEvent(String lastEventKey) {
        if (!TextUtils.isEmpty(lastEventKey)) {
            // Moves the value stored under the key to key+"_last", stamps key+"_last_time", then
            // deletes the key. For example, "x" becomes "x_last" plus "x_last_time".
            PrefsStore.peekInstance().putString(lastEventKey + "_last", PrefsStore.peekInstance().getString(lastEventKey, ""));
            PrefsStore.peekInstance().putLong(lastEventKey + "_last_time", System.currentTimeMillis());
            PrefsStore.peekInstance().removeKey(lastEventKey);
        }
    }


}
