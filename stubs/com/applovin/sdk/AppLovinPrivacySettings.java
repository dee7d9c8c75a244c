/*
 * Stand-in: the AppLovin SDK's global privacy settings; it keeps the values it is given.
 */
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean value) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    /** Stand-in only: the values kept, for tests (null when never set). */
    public static Boolean standInHasUserConsent() {
        return hasUserConsent;
    }

    public static Boolean standInDoNotSell() {
        return doNotSell;
    }
}
