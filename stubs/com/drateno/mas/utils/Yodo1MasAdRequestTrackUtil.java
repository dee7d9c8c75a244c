// Stand-in: the mediation SDK's ad-request tracking helper (its core is not in this repo).
package com.drateno.mas.utils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;

public class Yodo1MasAdRequestTrackUtil {

    public static Yodo1MasAdRequestResultInfo getMediationAdRequestResult(Yodo1Mas.AdType adType, String advertCode,
            String adSource, String adUnitId, boolean success, long duration, String errorCode, String errorMessage) {
        Yodo1MasAdRequestResultInfo info = new Yodo1MasAdRequestResultInfo();
        info.adType = adType.getName();
        info.mediationName = advertCode;
        info.mediationUnitId = adUnitId;
        info.adSource = adSource;
        info.adResult = success ? Yodo1MasDataAnalytics.AdResult.SUCCESS.name : Yodo1MasDataAnalytics.AdResult.FAIL.name;
        info.adDuration = duration;
        info.adErrorCode = errorCode;
        info.adErrorMessage = errorMessage;
        return info;
    }
}
