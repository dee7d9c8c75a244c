// Stand-in: the mediation SDK's result of one ad request, as its request tracking keeps it (its core is not in this repo).
package com.drateno.mas.analytics.model;

public class Yodo1MasAdRequestResultInfo {
    public String adType;
    public String mediationName;
    public String mediationUnitId;
    public String adSource;
    public String adResult;
    public long adDuration;
    public String adErrorCode;
    public String adErrorMessage;
    public String adCreativeId;
}
