// Stand-in: the mediation SDK's network-name helper (its core is not in this repo); names pass unchanged.
package com.drateno.mas.utils;

public class Yodo1MasNetworkNameUtils {

    public static String getNetworkName(String adSource) {
        return adSource;
    }
}
