/*
 * Holds the shared code strings: the mediation code and the advert codes, including the one
 * isBidder compares against.
 */
package com.drateno.mas;

public final class Yodo1MasCommon {

    public static final String DRATENO_MEDIATION_CODE = "DRATENO";
    public static final String ADMOB_MEDIATION_ADVERT_CODE = "ADMOB";
    public static final String ELVELIN_MEDIATION_ADVERT_CODE = "ELVELIN";
    public static final String APPLOVIN_MEDIATION_ADVERT_CODE = "APPLOVIN";


    private Yodo1MasCommon() {}
}
