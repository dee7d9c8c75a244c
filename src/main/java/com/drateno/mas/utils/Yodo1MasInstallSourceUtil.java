/*
 * Finds which package installed the running app and caches the answer for the life of the process.
 * Both public getters call resolve. On the first call it takes the application context and asks
 * the PackageManager for the installer, trying the API 30 InstallSourceInfo path first and then
 * the deprecated getInstallerPackageName. It trims the result and stores both the source and
 * whether it equals the Play Store installer package. Later calls return the cached values without
 * using their context, so the first Context passed decides the result.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;

public final class Yodo1MasInstallSourceUtil {
    private static final String TAG = "Yodo1MasInstallSourceUtil";
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

    /**
     * Written last, after both cached values, so a thread that reads true through this volatile
     * also sees the filled cache.
     */
    private static volatile boolean resolved;
    private static volatile boolean cachedInstalledFromGooglePlay;
    private static volatile String cachedInstallSource;

    private Yodo1MasInstallSourceUtil() {
    }

    public static String getInstallSource(Context context) {
        resolve(context);
        return cachedInstallSource;
    }

    public static boolean isInstalledFromGooglePlay(Context context) {
        resolve(context);
        return cachedInstalledFromGooglePlay;
    }

    private static String readInstallerPackageApi30(PackageManager pm, String packageName) {
        try {
            android.content.pm.InstallSourceInfo info = pm.getInstallSourceInfo(packageName);
            if (info == null) {
                return null;
            }
            String installing = info.getInstallingPackageName();
            if (!TextUtils.isEmpty(installing)) {
                return installing;
            }
            // Falls back to the initiating package when no installing package is recorded; that
            // may still be null.
            return info.getInitiatingPackageName();
        } catch (Throwable t) {
            Yodo1MasLog.d(TAG, "getInstallSourceInfo: error: " + t.getMessage());
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static String readInstallerPackageLegacy(PackageManager pm, String packageName) {
        try {
            return pm.getInstallerPackageName(packageName);
        } catch (Throwable t) {
            Yodo1MasLog.d(TAG, "getInstallerPackageName: error: " + t.getMessage());
            return null;
        }
    }

    private static Context safeContext(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Context app = context.getApplicationContext();
            // Uses the application context, or the given context if that is null or the call
            // throws.
            return app != null ? app : context;
        } catch (Throwable ignored) {
            return context;
        }
    }

    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String t = value.trim();
        return TextUtils.isEmpty(t) ? null : t;
    }

    private static String readInstallerPackage(PackageManager pm, String packageName) {
        // VERSION_CODES.R is API 30. A null or empty result there falls through to the legacy
        // call, so newer devices may try both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String installer = readInstallerPackageApi30(pm, packageName);
            if (!TextUtils.isEmpty(installer)) {
                return installer;
            }
        }
        return readInstallerPackageLegacy(pm, packageName);
    }

    private static void resolve(Context context) {
        if (resolved) {
            return;
        }
        synchronized (Yodo1MasInstallSourceUtil.class) {
            if (resolved) {
                return;
            }
            String source = null;
            try {
                Context applicationContext = safeContext(context);
                if (applicationContext != null) {
                    PackageManager pm = applicationContext.getPackageManager();
                    String packageName = applicationContext.getPackageName();
                    if (pm != null && !TextUtils.isEmpty(packageName)) {
                        // A name that is all whitespace becomes null, so the Play check below
                        // gives false.
                        source = trimToNull(readInstallerPackage(pm, packageName));
                    }
                }
            } catch (Throwable t) {
                Yodo1MasLog.d(TAG, "getInstallSource: error: " + t.getMessage());
            }
            cachedInstallSource = source;
            cachedInstalledFromGooglePlay = GOOGLE_PLAY_INSTALLER.equals(source);
            // Set even when lookup failed or the context was null, so a null source is cached and
            // never retried.
            resolved = true;
        }
    }
}
