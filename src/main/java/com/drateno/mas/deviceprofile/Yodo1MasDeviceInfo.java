/*
 * Collects device and OS facts (CPU, memory, disk, screen, power-saving, thermal and data-saver
 * state) through static helpers that need no instance. Facts that cannot change while the process
 * runs are read once into volatile static fields and returned from there afterwards. Live values
 * such as free memory, free disk and thermal state are read again on every call. Each reader
 * catches exceptions and falls back to 0, false, "" or "unknown", so callers never see a failure.
 */
package com.drateno.mas.deviceprofile;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备硬件与系统信息：CPU、内存、磁盘、屏幕、温控、省电/数据省流等。
 * 部分数值在首次读取后缓存。
 */
public final class Yodo1MasDeviceInfo {
    /**
     * A null or -1 value means the fact has not been read yet. Once a field is filled, later calls
     * return it without asking the system again.
     */
    private static volatile String cpuArchitecture;
    private static volatile int    cpuCores        = -1;
    private static volatile String manufacturer;
    private static volatile String model;
    private static volatile long   totalDiskBytes  = -1;
    private static volatile long   totalMemoryBytes = -1;

    /**
     * These three are filled together by initScreenMetrics. A failed read stores width 0, height 0
     * and density 1, and those fallback values stay cached.
     */
    private static volatile int   screenWidthPixels  = -1;
    private static volatile int   screenHeightPixels = -1;
    private static volatile float screenDensity      = -1f;

    private Yodo1MasDeviceInfo() {}

    /** Android API level */
    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Divides by 1024³ and rounds to two decimals. For example, 1,500,000,000 bytes gives
     * 1.39698…, which becomes 139.698 after ×100, rounds to 140 and returns 1.4.
     */
    public static double bytesToGB(long bytes) {
        return Math.round((bytes / (1024.0 * 1024.0 * 1024.0)) * 100) / 100.0;
    }

    /**
     * Reads the free space of the data partition on every call. Any exception returns 0, so 0 can
     * mean either unknown or full.
     */
    public static long getAvailableDiskBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gives the system's current free memory, read fresh each time. It returns 0 when the service
     * is missing or the call fails.
     */
    public static long getAvailableMemoryBytes(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                return mi.availMem;
            }
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * The first entry of SUPPORTED_ABIS is the device's preferred ABI. An empty array caches
     * "unknown" instead.
     */
    public static String getCpuArchitecture() {
        if (cpuArchitecture == null) {
            if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                cpuArchitecture = Build.SUPPORTED_ABIS[0];
            } else {
                cpuArchitecture = "unknown";
            }
        }
        return cpuArchitecture;
    }

    public static int getCpuCores() {
        if (cpuCores == -1) {
            cpuCores = Runtime.getRuntime().availableProcessors();
        }
        return cpuCores;
    }

    public static String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        }
        return manufacturer;
    }

    public static String getModel() {
        if (model == null) {
            model = Build.MODEL != null ? Build.MODEL : "";
        }
        return model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    /**
     * It is synchronized and rechecks the width, so threads that race on first use query the
     * display only once. If the window service is null, the fields stay -1 and the next getter
     * tries again.
     */
    private static synchronized void initScreenMetrics(Context context) {
        if (screenWidthPixels != -1) return;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                screenWidthPixels  = dm.widthPixels;
                screenHeightPixels = dm.heightPixels;
                screenDensity      = dm.density;
            }
        } catch (Exception e) {
            screenWidthPixels  = 0;
            screenHeightPixels = 0;
            screenDensity      = 1f;
        }
    }

    /**
     * Returns false both when power saving is off and when the service is unavailable or throws.
     */
    public static boolean isPowerSaveMode(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null && pm.isPowerSaveMode()) {
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Returns true on the first match among the fingerprint prefix, model substrings and hardware
     * names that are typical of emulator images. Otherwise it returns false.
     */
    public static boolean isSimulator() {
        String bd = Build.FINGERPRINT;
        if (bd.startsWith("generic") || bd.startsWith("unknown")) return true;
        if (Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")) return true;
        if (Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) return true;
        return false;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not depend on orientation, so a 600dp device counts as a
        // tablet in both portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Expects the strings produced by mapThermalStatus. Only severe or worse counts as throttling,
     * so "light", "moderate", "nominal" and "unknown" all give false.
     */
    public static boolean isThermalThrottling(String state) {
        return "severe".equals(state) || "critical".equals(state)
            || "shutdown".equals(state) || "emergency".equals(state) || "hard".equals(state);
    }

    /**
     * Below API 29 every status maps to "unknown". The "emergency" and raw-7 cases are checked
     * only from API 31 on. Any unmatched code also ends as "unknown".
     */
    public static String mapThermalStatus(int status) {
        if (Build.VERSION.SDK_INT < 29) return "unknown";
        if (status == android.os.PowerManager.THERMAL_STATUS_NONE) return "nominal";
        if (status == android.os.PowerManager.THERMAL_STATUS_LIGHT) return "light";
        if (status == android.os.PowerManager.THERMAL_STATUS_MODERATE) return "moderate";
        if (status == android.os.PowerManager.THERMAL_STATUS_SEVERE) return "severe";
        if (status == android.os.PowerManager.THERMAL_STATUS_CRITICAL) return "critical";
        if (status == android.os.PowerManager.THERMAL_STATUS_SHUTDOWN) return "shutdown";
        if (Build.VERSION.SDK_INT >= 31) {
            if (status == android.os.PowerManager.THERMAL_STATUS_EMERGENCY) return "emergency";
            if (status == 7) return "hard";
        }
        return "unknown";
    }

    public static float getScreenDensity(Context context) {
        // This getter tests for any negative value, while the pixel getters test for exactly -1.
        // Both trigger the same one-time initialization.
        if (screenDensity < 0) initScreenMetrics(context);
        return screenDensity;
    }

    public static int getScreenHeightPixels(Context context) {
        if (screenHeightPixels == -1) initScreenMetrics(context);
        return screenHeightPixels;
    }

    public static int getScreenWidthPixels(Context context) {
        if (screenWidthPixels == -1) initScreenMetrics(context);
        return screenWidthPixels;
    }

    /**
     * Not cached; each call reads the current thermal status. Below API 29, or on error, it
     * returns "unknown".
     */
    public static String getThermalState(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    return mapThermalStatus(pm.getCurrentThermalStatus());
                }
            } catch (Exception ignored) {}
        }
        return "unknown";
    }

    /**
     * Total size is cached after the first read. A failure caches 0 and is not retried.
     */
    public static long getTotalDiskBytes() {
        if (totalDiskBytes == -1) {
            try {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                totalDiskBytes = statFs.getTotalBytes();
            } catch (Exception e) {
                totalDiskBytes = 0;
            }
        }
        return totalDiskBytes;
    }

    public static long getTotalMemoryBytes(Context context) {
        // A null ActivityManager leaves the value at -1, so a later call retries. An exception
        // caches 0 permanently.
        if (totalMemoryBytes == -1) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mi);
                    totalMemoryBytes = mi.totalMem;
                }
            } catch (Exception e) {
                totalMemoryBytes = 0;
            }
        }
        return totalMemoryBytes;
    }

    /**
     * True only when background data is fully restricted for this app. The whitelisted and
     * disabled statuses both give false.
     */
    public static boolean isDataSaverEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                return cm.getRestrictBackgroundStatus()
                    == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
            }
        } catch (Exception ignored) {}
        return false;
    }
}
