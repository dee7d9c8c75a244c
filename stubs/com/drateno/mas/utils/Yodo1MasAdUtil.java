// Stand-in: the mediation SDK's ad helper (its core is not in this repo).
package com.drateno.mas.utils;

public class Yodo1MasAdUtil {

    /** No network hosted here reports revenue before the show: it is paid when the ad opens. */
    public static boolean shouldCallbackPayRevenueBeforeShow(String advertCode) {
        return false;
    }
}
