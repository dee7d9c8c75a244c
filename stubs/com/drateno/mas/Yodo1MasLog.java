// Stand-in: the mediation SDK's log (its core is not in this repo); writes to android.util.Log.
package com.drateno.mas;

import android.util.Log;

public class Yodo1MasLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
