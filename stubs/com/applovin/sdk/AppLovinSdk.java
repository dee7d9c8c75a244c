/*
 * Stand-in: the AppLovin SDK's entry point (one instance per process). initialize() answers
 * asynchronously on the main thread; the debuggers are no screens here.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private volatile boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /** Stand-in only: the application context the SDK was first reached with (MAX views use it). */
    public static synchronized Context standInContext() {
        return instance != null ? instance.context : null;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The configuration is ignored and initialization always succeeds on the next main-thread
     * turn.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized();
            }
        });
    }

    /**
     * Empty here; the AppLovin SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
    }

    public void showCreativeDebugger() {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
