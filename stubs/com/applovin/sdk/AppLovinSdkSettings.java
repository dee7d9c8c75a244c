/*
 * Stand-in: the AppLovin SDK's settings; it keeps the values it is given.
 */
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {
    private volatile boolean verboseLogging;
    private volatile boolean creativeDebuggerEnabled;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    AppLovinSdkSettings() {
    }

    /**
     * Only stored; nothing in this stub logs more when it is on.
     */
    public void setVerboseLogging(boolean value) {
        verboseLogging = value;
    }

    public void setCreativeDebuggerEnabled(boolean value) {
        creativeDebuggerEnabled = value;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
