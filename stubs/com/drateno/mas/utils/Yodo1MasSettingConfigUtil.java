// Stand-in: the mediation SDK's settings reader (its core is not in this repo); no app token is configured.
package com.drateno.mas.utils;

import android.content.Context;

public class Yodo1MasSettingConfigUtil {

    public static String getToken(Context context) {
        return null;
    }
}
