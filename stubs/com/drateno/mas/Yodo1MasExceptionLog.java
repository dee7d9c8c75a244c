// Stand-in: the mediation SDK's exception log (its core is not in this repo).
package com.drateno.mas;

public class Yodo1MasExceptionLog {

    public static void logException(Throwable e, StringBuilder message, String tag) {
        Yodo1MasLog.e(tag, message.append(e).toString());
    }
}
