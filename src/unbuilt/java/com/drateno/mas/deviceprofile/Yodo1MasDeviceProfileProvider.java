/*
 * Collects a snapshot of device hardware, memory, disk, battery, thermal, network and
 * foreground-time values and returns it in three forms: a full map, a small map for ad events, and
 * a JSON object with snake_case keys for server requests. init must run first to set the context
 * and load thresholds from settings. Until then, every getter returns an empty map or JSON object,
 * and no event is tracked. startObserving registers battery, lifecycle, thermal and RAM-poll
 * callbacks; these and trackInitialProfile all go through trackProfileWithTrigger, which sends a
 * filtered "deviceProfile" analytics event tagged with the trigger name.
 */
package com.drateno.mas.deviceprofile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. All state lives in instance fields of the one object that getInstance
 * returns, so init, startObserving and the getters share the same context, thresholds and latches.
 */
public final class Yodo1MasDeviceProfileProvider {

    private static final String TAG = "[DeviceProfileProvider]";

    /**
     * Each trigger string is sent as the deviceProfileTrigger value of a tracked event, so the
     * receiving side can tell which condition caused it.
     */
    public static final String TRIGGER_APP_FOREGROUND = "app_foreground";

    public static final String TRIGGER_SDK_INIT = "sdk_init";

    public static final String TRIGGER_LOW_BATTERY = "low_battery";

    public static final String TRIGGER_LOW_MEMORY = "low_memory";

    public static final String TRIGGER_THERMAL_CHANGE = "thermal_change";

    /**
     * These defaults stay in force unless loadThresholds reads a positive value from settings. The
     * RAM poll interval has no settings override, so polling always uses 30 seconds.
     */
    private static final int DEFAULT_BATTERY_LOW_PCT = 20;
    private static final long DEFAULT_MEMORY_LOW_MB = 300;
    /**
     * A return to the foreground counts only after at least 30,000 ms (30 s) in the background.
     */
    private static final long BACKGROUND_MIN_DURATION_MS = 30_000L;
    private static final long RAM_POLL_INTERVAL_SEC = 30;
    private static final double DEFAULT_MEMORY_GB_HIGH = 6.0;
    private static final double DEFAULT_MEMORY_GB_MEDIUM = 3.0;
    private static final int DEFAULT_CPU_CORES_HIGH = 8;
    private static final int DEFAULT_CPU_CORES_MEDIUM = 4;

    /**
     * trackProfileWithTrigger removes the keys in both sets from every tracked event.
     * getFullDeviceProfile still returns them, so callers of that method see every key.
     */
    private static final Set<String> FILTERED_KEYS = new HashSet<>();
    private static final Set<String> NOT_REPORTED_KEYS = new HashSet<>();

    static {
        FILTERED_KEYS.add("deviceModel");
        FILTERED_KEYS.add("deviceOsVersion");
        FILTERED_KEYS.add("deviceCarrier");
        FILTERED_KEYS.add("deviceConnectivityType");
        FILTERED_KEYS.add("deviceIsSimulator");

        NOT_REPORTED_KEYS.add("deviceCpuArchitecture");
        NOT_REPORTED_KEYS.add("deviceScreenDensity");
        NOT_REPORTED_KEYS.add("deviceScreenWidthPixels");
        NOT_REPORTED_KEYS.add("deviceScreenHeightPixels");
        NOT_REPORTED_KEYS.add("deviceConnectivityRttMs");
        NOT_REPORTED_KEYS.add("deviceConnectivityQuality");
        NOT_REPORTED_KEYS.add("deviceForegroundDurationSec");
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Yodo1MasDeviceProfileProvider sInstance;

    private Context appContext;

    /**
     * Filled on the first getDeviceTier call and never cleared, so the tier stays fixed for the
     * life of the process.
     */
    private volatile String cachedDeviceTier;

    private int lowBatteryPctThreshold = DEFAULT_BATTERY_LOW_PCT;
    private int lowMemoryMbThreshold = (int) DEFAULT_MEMORY_LOW_MB;
    private long backgroundMinDurationMs = BACKGROUND_MIN_DURATION_MS;
    private long ramPollIntervalSec = RAM_POLL_INTERVAL_SEC;

    private double memoryGbHigh = DEFAULT_MEMORY_GB_HIGH;
    private double memoryGbMedium = DEFAULT_MEMORY_GB_MEDIUM;
    private int cpuCoresHigh = DEFAULT_CPU_CORES_HIGH;
    private int cpuCoresMedium = DEFAULT_CPU_CORES_MEDIUM;

    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver powerSaveReceiver;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> ramPollFuture;
    private LifecycleEventObserver lifecycleObserver;
    private PowerManager.OnThermalStatusChangedListener thermalListener;

    /**
     * hasTrackedInitial limits the sdk_init event to one per instance. The two *Fired latches hold
     * back repeat events until their condition clears.
     */
    private boolean hasTrackedInitial = false;
    private boolean observing = false;
    private boolean lowBatteryFired = false;
    private boolean lowMemoryFired = false;
    /**
     * Zero means no ON_STOP has been seen yet, and the lifecycle observer checks for that before
     * it measures a background stay.
     */
    private long backgroundStartTime = 0;
    /**
     * Starts at construction time and is reset on every ON_START. elapsedRealtime is monotonic and
     * keeps counting during sleep, so differences stay valid across wall-clock changes.
     */
    private long foregroundStartTime = SystemClock.elapsedRealtime();

    private Yodo1MasDeviceProfileProvider() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating an instance.
     */
    public static Yodo1MasDeviceProfileProvider getInstance() {
        if (sInstance == null) {
            synchronized (Yodo1MasDeviceProfileProvider.class) {
                if (sInstance == null) {
                    sInstance = new Yodo1MasDeviceProfileProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the application context rather than the argument itself, so the long-lived singleton
     * keeps no shorter-lived context. Calling init again reloads thresholds but leaves an already
     * cached tier as it is.
     */
    public void init(Context application) {
        this.appContext = application.getApplicationContext();
        loadThresholds();
    }

    /**
     * Each setting replaces its field only when it is positive; zero or a negative value keeps the
     * current value. Example: a background setting of 45 becomes 45,000 ms. An exception part way
     * through keeps the values already assigned and defaults for the rest.
     */
    private void loadThresholds() {
        if (appContext == null) return;
        try {
            Application app = (Application) appContext.getApplicationContext();
            double gbHigh = Yodo1MasSettingConfigUtil.getDeviceProfileTierMemoryGbHigh(app);
            double gbMedium = Yodo1MasSettingConfigUtil.getDeviceProfileTierMemoryGbMedium(app);
            int coresHigh = Yodo1MasSettingConfigUtil.getDeviceProfileTierCpuCoresHigh(app);
            int coresMedium = Yodo1MasSettingConfigUtil.getDeviceProfileTierCpuCoresMedium(app);
            if (gbHigh > 0) memoryGbHigh = gbHigh;
            if (gbMedium > 0) memoryGbMedium = gbMedium;
            if (coresHigh > 0) cpuCoresHigh = coresHigh;
            if (coresMedium > 0) cpuCoresMedium = coresMedium;
            int batteryThreshold = Yodo1MasSettingConfigUtil.getDeviceProfileTriggerLowBatteryPct(app);
            int memoryThreshold = Yodo1MasSettingConfigUtil.getDeviceProfileTriggerLowMemoryMb(app);
            int bgSec = Yodo1MasSettingConfigUtil.getDeviceProfileTriggerBackgroundSec(app);
            if (batteryThreshold > 0) lowBatteryPctThreshold = batteryThreshold;
            if (memoryThreshold > 0) lowMemoryMbThreshold = memoryThreshold;
            if (bgSec > 0) backgroundMinDurationMs = bgSec * 1000L;
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "loadThresholds: using defaults: " + e.getMessage());
        }
    }

    /**
     * Reads every value fresh on each call, except the cached tier. RTT and quality are fixed
     * placeholders that are later stripped as not reported.
     */
    private Map<String, Object> buildFullProfile() {
        Map<String, Object> props = new HashMap<>(30);
        props.put("deviceModel", Yodo1MasDeviceInfo.getModel());
        props.put("deviceManufacturer", Yodo1MasDeviceInfo.getManufacturer());
        props.put("deviceTotalMemoryGB",
                Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getTotalMemoryBytes(appContext)));
        props.put("deviceCpuCores", Yodo1MasDeviceInfo.getCpuCores());
        props.put("deviceCpuArchitecture", Yodo1MasDeviceInfo.getCpuArchitecture());
        props.put("deviceTotalDiskGB", Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getTotalDiskBytes()));
        props.put("deviceScreenDensity", Yodo1MasDeviceInfo.getScreenDensity(appContext));
        props.put("deviceScreenWidthPixels", Yodo1MasDeviceInfo.getScreenWidthPixels(appContext));
        props.put("deviceScreenHeightPixels", Yodo1MasDeviceInfo.getScreenHeightPixels(appContext));
        props.put("deviceIsTablet", Yodo1MasDeviceInfo.isTablet(appContext));
        props.put("deviceTier", getDeviceTier());

        props.put("deviceIsSimulator", Yodo1MasDeviceInfo.isSimulator());
        props.put("deviceOsVersion", Yodo1MasDeviceInfo.getOsVersion());
        props.put("deviceCarrier", getCarrier());
        props.put("deviceApiLevel", Yodo1MasDeviceInfo.getApiLevel());
        props.put("deviceAvailableMemoryGB",
                Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getAvailableMemoryBytes(appContext)));
        props.put("deviceAvailableDiskGB", Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getAvailableDiskBytes()));

        // The thermal state is read once and reused, so deviceThermalState and
        // deviceIsThermalThrottling always describe the same reading.
        String thermal = Yodo1MasDeviceInfo.getThermalState(appContext);
        props.put("deviceThermalState", thermal);
        props.put("deviceIsThermalThrottling", Yodo1MasDeviceInfo.isThermalThrottling(thermal));
        props.put("deviceBatteryPct", getBatteryPct());
        props.put("deviceBatteryCharging", isBatteryCharging());
        props.put("deviceLowPowerMode", Yodo1MasDeviceInfo.isPowerSaveMode(appContext));
        props.put("deviceLowDataMode", Yodo1MasDeviceInfo.isDataSaverEnabled(appContext));

        props.put("deviceConnectivityType", getConnectivityType());
        props.put("deviceConnectivityRttMs", 0);
        props.put("deviceConnectivityQuality", "unknown");

        props.put("deviceForegroundDurationSec", getForegroundDurationSec());

        return props;
    }

    /**
     * Returns every key, including those that trackProfileWithTrigger strips. No trigger key is
     * added here.
     */
    public Map<String, Object> getFullDeviceProfile() {
        if (appContext == null) return new HashMap<>();
        return buildFullProfile();
    }

    /**
     * Five quick-changing values plus the cached tier. This is much cheaper than the full profile,
     * which suits calls made on every ad event.
     */
    public Map<String, Object> getAdEventProperties() {
        if (appContext == null) return new HashMap<>();
        Map<String, Object> props = new HashMap<>(5);
        props.put("deviceAvailableMemoryGB",
                Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getAvailableMemoryBytes(appContext)));
        props.put("deviceBatteryPct", getBatteryPct());
        props.put("deviceLowPowerMode", Yodo1MasDeviceInfo.isPowerSaveMode(appContext));
        props.put("deviceIsThermalThrottling",
                Yodo1MasDeviceInfo.isThermalThrottling(Yodo1MasDeviceInfo.getThermalState(appContext)));
        props.put("deviceTier", getDeviceTier());
        return props;
    }

    /**
     * Static, with the context passed in. Any exception thrown while building propagates to
     * getServerRequestProperties, which then returns an empty object, never a partly filled one.
     */
    private static JSONObject buildServerRequestProperties(Context context) throws JSONException {
        JSONObject props = new JSONObject();
        props.put("device_total_memory_gb",
                Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getTotalMemoryBytes(context)));
        props.put("device_available_memory_gb",
                Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getAvailableMemoryBytes(context)));
        props.put("device_cpu_cores", Yodo1MasDeviceInfo.getCpuCores());
        props.put("device_is_tablet", Yodo1MasDeviceInfo.isTablet(context));
        props.put("device_low_power_mode", Yodo1MasDeviceInfo.isPowerSaveMode(context));
        props.put("device_low_data_mode", Yodo1MasDeviceInfo.isDataSaverEnabled(context));
        props.put("device_os_version", Yodo1MasDeviceInfo.getOsVersion());
        props.put("device_model", Yodo1MasDeviceInfo.getModel());
        props.put("device_is_simulator", Yodo1MasDeviceInfo.isSimulator());
        return props;
    }

    public JSONObject getServerRequestProperties() {
        if (appContext == null) {
            return new JSONObject();
        }
        try {
            return buildServerRequestProperties(appContext);
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "getServerRequestProperties error: " + e.getMessage());
            return new JSONObject();
        }
    }

    public void startObserving() {
        // Any leftover receiver, observer, listener, future or scheduler forces a full teardown
        // first, so a repeated call re-registers instead of stacking a second set of receivers and
        // a second polling thread.
        if (batteryReceiver != null || powerSaveReceiver != null || ramPollFuture != null || scheduler != null
                || lifecycleObserver != null || thermalListener != null) {
            stopObserving();
        }
        // After the teardown above, observing is false, so this guard only stops the method when
        // init has not supplied a context.
        if (observing || appContext == null) return;
        observing = true;

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery receiver gets the current
        // state right away and may send low_battery during this call. The RAM poll, by contrast,
        // first runs one interval later.
        registerBatteryReceiver();
        registerPowerSaveReceiver();
        registerLifecycleObserver();
        registerThermalListener();
        startRamPolling();
    }

    /**
     * Independent of startObserving. It fires at most once per instance, even across stop and
     * start cycles, because nothing resets hasTrackedInitial.
     */
    public void trackInitialProfile() {
        if (hasTrackedInitial || appContext == null) return;
        hasTrackedInitial = true;
        trackProfileWithTrigger(TRIGGER_SDK_INIT);
    }

    /**
     * Each unregister is wrapped separately, so a failure in one still lets the rest be removed
     * and their fields cleared. The low-battery and low-memory latches are not reset, so a
     * condition still active after a restart will not fire again until it has cleared.
     */
    public void stopObserving() {
        if (!observing) return;
        observing = false;

        if (batteryReceiver != null) {
            try { appContext.unregisterReceiver(batteryReceiver); } catch (Exception ignored) {}
            batteryReceiver = null;
        }
        if (powerSaveReceiver != null) {
            try { appContext.unregisterReceiver(powerSaveReceiver); } catch (Exception ignored) {}
            powerSaveReceiver = null;
        }
        if (lifecycleObserver != null) {
            try { ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver); } catch (Exception ignored) {}
            lifecycleObserver = null;
        }
        if (thermalListener != null) {
            // The same API 29 gate as registration: below it, no listener was ever added, so the
            // field is simply cleared.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                    if (pm != null) pm.removeThermalStatusListener(thermalListener);
                } catch (Exception ignored) {}
            }
            thermalListener = null;
        }
        // The future is cancelled before the executor is shut down. shutdownNow also interrupts a
        // poll that is running, and the daemon thread then ends.
        if (ramPollFuture != null) {
            ramPollFuture.cancel(false);
            ramPollFuture = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void registerBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                // Missing extras default to -1, and the check below drops them. This also guards
                // the division against a zero or negative scale.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level < 0 || scale <= 0) return;

                // Float division and then truncation. Example: level 57 with scale 255 gives
                // 22.35, which becomes 22, and 22 is above the default threshold of 20, so nothing
                // fires.
                int batteryPct = (int) ((level / (float) scale) * 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging, so a plugged-in device never sends
                // low_battery.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);

                // Fire once per low-battery episode; re-armed when the level recovers or charging starts
                if (batteryPct <= lowBatteryPctThreshold && !isCharging) {
                    if (!lowBatteryFired) {
                        lowBatteryFired = true;
                        trackProfileWithTrigger(TRIGGER_LOW_BATTERY);
                    }
                } else {
                    lowBatteryFired = false;
                }
            }
        };
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            appContext.registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "registerBatteryReceiver failed: " + e.getMessage());
        }
    }

    private void registerPowerSaveReceiver() {
        powerSaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        try {
            IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            appContext.registerReceiver(powerSaveReceiver, filter);
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "registerPowerSaveReceiver failed: " + e.getMessage());
        }
    }

    /**
     * ON_STOP records when the whole process went to the background, and ON_START measures the
     * gap. Example: a stop at 100,000 ms and a start at 145,000 ms give 45,000 ms, which is at
     * least 30,000, so app_foreground fires; a start at 120,000 ms gives 20,000 ms and does not
     * fire.
     */
    private void registerLifecycleObserver() {
        try {
            lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_STOP) {
                        backgroundStartTime = SystemClock.elapsedRealtime();
                    } else if (event == Lifecycle.Event.ON_START) {
                        foregroundStartTime = SystemClock.elapsedRealtime();
                        long bgDuration = foregroundStartTime - backgroundStartTime;
                        // The backgroundStartTime > 0 check skips the first ON_START, including
                        // the one the lifecycle replays when the observer is added, since no
                        // background stay has been recorded then. foregroundStartTime is reset
                        // either way.
                        if (backgroundStartTime > 0 && bgDuration >= backgroundMinDurationMs) {
                            trackProfileWithTrigger(TRIGGER_APP_FOREGROUND);
                        }
                    }
                }
            };
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "registerLifecycleObserver failed: " + e.getMessage());
        }
    }

    /**
     * Thermal status listeners exist only from API 29, so older devices never send thermal_change.
     */
    private void registerThermalListener() {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // The listener is added here and removed again by stopObserving.
                    thermalListener = status -> {
                        // NONE and LIGHT are ignored. There is no latch here, so each change to
                        // MODERATE or higher sends its own event; for example, MODERATE and then
                        // SEVERE sends two.
                        if (status != PowerManager.THERMAL_STATUS_NONE
                                && status != PowerManager.THERMAL_STATUS_LIGHT) {
                            trackProfileWithTrigger(TRIGGER_THERMAL_CHANGE);
                        }
                    };
                    pm.addThermalStatusListener(thermalListener);
                }
            } catch (Exception e) {
                Yodo1MasLog.e(TAG, "registerThermalListener failed: " + e.getMessage());
            }
        }
    }

    /**
     * A single daemon thread runs the poll, so low_memory events are built and tracked off the
     * thread that delivers the broadcast and lifecycle callbacks.
     */
    private void startRamPolling() {
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Yodo1MasRamPoll");
            t.setDaemon(true);
            return t;
        });
        // Fixed delay counts from the end of one run to the start of the next. The catch inside
        // the task matters because an exception escaping it would stop all later runs.
        ramPollFuture = scheduler.scheduleWithFixedDelay(() -> {
            try {
                long availBytes = Yodo1MasDeviceInfo.getAvailableMemoryBytes(appContext);
                // Integer division rounds down to whole MB. Example: 314,572,800 bytes divided by
                // 1,048,576 is 300 MB, which is at or below the default threshold of 300, so the
                // first such poll fires and later polls stay quiet until memory rises above 300
                // MB.
                long availMb = availBytes / (1024 * 1024);
                if (availMb <= lowMemoryMbThreshold) {
                    if (!lowMemoryFired) {
                        lowMemoryFired = true;
                        trackProfileWithTrigger(TRIGGER_LOW_MEMORY);
                    }
                } else {
                    lowMemoryFired = false;
                }
            } catch (Exception ignored) {
            }
        }, ramPollIntervalSec, ramPollIntervalSec, TimeUnit.SECONDS);
    }

    /**
     * Removing through keySet deletes the matching entries from the copy. The JSON is then built
     * from what remains plus the trigger key. Any exception while building or sending is logged,
     * and that event is dropped.
     */
    private void trackProfileWithTrigger(String trigger) {
        if (appContext == null) return;
        try {
            Map<String, Object> props = buildFullProfile();
            props.put("deviceProfileTrigger", trigger);
            Map<String, Object> filtered = new HashMap<>(props);
            filtered.keySet().removeAll(FILTERED_KEYS);
            filtered.keySet().removeAll(NOT_REPORTED_KEYS);
            JSONObject json = new JSONObject(filtered);
            Yodo1MasDataAnalytics.trackEvent("deviceProfile", json);
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "trackProfileWithTrigger error: " + e.getMessage());
        }
    }

    /**
     * Both memory and core count must reach a tier's limits. With the defaults, 8 GB and 6 cores
     * fails high because 6 < 8, so the result is medium. 2 GB and 8 cores fails medium on memory,
     * so the result is low. Thresholds loaded after the first call do not change the cached
     * result.
     */
    private String getDeviceTier() {
        if (cachedDeviceTier == null) {
            double memGB = Yodo1MasDeviceInfo.bytesToGB(Yodo1MasDeviceInfo.getTotalMemoryBytes(appContext));
            int cores = Yodo1MasDeviceInfo.getCpuCores();
            if (memGB >= memoryGbHigh && cores >= cpuCoresHigh) {
                cachedDeviceTier = "high";
            } else if (memGB >= memoryGbMedium && cores >= cpuCoresMedium) {
                cachedDeviceTier = "medium";
            } else {
                cachedDeviceTier = "low";
            }
        }
        return cachedDeviceTier;
    }

    /**
     * Returns -1 when no BatteryManager is available or the call throws. Otherwise it passes
     * through whatever the capacity property reports.
     */
    private int getBatteryPct() {
        try {
            BatteryManager bm = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * The sticky-intent path runs only when no BatteryManager is available. Calling
     * registerReceiver with a null receiver returns the last battery broadcast without registering
     * anything.
     */
    private boolean isBatteryCharging() {
        try {
            BatteryManager bm = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                return bm.isCharging();
            }
            Intent i = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (i != null) {
                int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                return status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Seconds since the app last came to the foreground, rounded to one decimal
    private double getForegroundDurationSec() {
        // Example: 12,345 ms since the last ON_START gives 123.45 tenths of a second, which rounds
        // to 123, so the result is 12.3 s. Before any ON_START, the time is measured from when the
        // instance was constructed.
        return Math.round((SystemClock.elapsedRealtime() - foregroundStartTime) / 100.0) / 10.0;
    }

    /**
     * Wi-Fi and mobile networks are named. Any other network type, no active connection, or an
     * error all give the string "NULL".
     */
    private String getConnectivityType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    switch (ni.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            return "WIFI";
                        case ConnectivityManager.TYPE_MOBILE:
                            return mapMobileSubtype(ni.getSubtype());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "NULL";
    }

    /**
     * Subtypes not listed here, including unknown ones, fall back to the generic "mobile".
     */
    private String mapMobileSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "mobile";
        }
    }

    /**
     * Returns an empty string when there is no TelephonyManager, when the operator name is null,
     * or when the call throws, so the profile never holds a null carrier.
     */
    private String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String carrier = tm.getNetworkOperatorName();
                return carrier != null ? carrier : "";
            }
        } catch (Exception ignored) {
        }
        return "";
    }

}
