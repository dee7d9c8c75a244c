// Stand-in: the mediation SDK's analytics (its core is not in this repo); events are written to the log.
package com.drateno.mas.analytics;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;

import org.json.JSONObject;

public class Yodo1MasDataAnalytics {

    public enum AdResult {
        SUCCESS("success"), FAIL("fail");

        public final String name;

        AdResult(String name) {
            this.name = name;
        }
    }

    public static void trackEvent(String eventId, JSONObject properties) {
        Yodo1MasLog.d("Yodo1MasDataAnalytics", eventId + " " + properties);
    }

    /** The host's remote config turns revenue reporting on per ad type; none is on here. */
    public static boolean getRevenueReportByAdType(Yodo1Mas.AdType adType) {
        return false;
    }
}
