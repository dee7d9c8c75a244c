/*
 * Reports whether the app process is in the foreground and passes process start and stop
 * transitions on to a callback. A query asks ActivityManager for this process's importance; if
 * that throws, it reads the process lifecycle state instead. Each answer is reused for up to half
 * a second. Lifecycle events arrive only after register has added the monitor as an observer, and
 * each start or stop event empties the cached answer before the callback runs.
 */
package com.drateno.mas.helper;

import android.app.ActivityManager;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drateno.mas.Yodo1MasLog;

/**
 * 使用 {@link ActivityManager#getMyMemoryState(ActivityManager.RunningAppProcessInfo)} 判断前后台；
 * 若其抛错则回退到 {@link androidx.lifecycle.ProcessLifecycleOwner} 的当前状态。
 * {@link #onStateChanged} 在 {@code ON_START} / {@code ON_STOP} 时清除缓存并通知 {@link Callback}。
 * 查询结果会短时间缓存。
 */
final class Yodo1MasAppStateMonitor implements LifecycleEventObserver {
    public interface Callback {
        void onEnterForeground();

        void onEnterBackground();
    }

    private static final String TAG = "[Yodo1MasAppStateMonitor]";

    /** 查询结果的缓存时长（毫秒）。 */
    private static final long CACHE_MS = 500L;

    private final Callback callback;
    private volatile boolean cachedForeground;
    /**
     * A negative value means nothing is cached; onStateChanged writes -1 to force the next query.
     */
    private volatile long cachedAt = -1L;

    public Yodo1MasAppStateMonitor(Callback callback) {
        this.callback = callback;
    }

    private static boolean queryForeground() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // VISIBLE counts as well as FOREGROUND, so a process whose window is shown but not
            // focused still reports foreground.
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (RuntimeException e) {
            Yodo1MasLog.w(TAG, "getMyMemoryState failed, using process lifecycle: " + e.getMessage());
            return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }
    }

    public boolean isAppInForeground() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so clock changes cannot stretch the window: if the value
        // was cached at 1000 ms, a call at 1400 returns it (400 < 500), and a call at 1500 queries
        // again.
        if (cachedAt >= 0 && (now - cachedAt) < CACHE_MS) {
            return cachedForeground;
        }
        cachedForeground = queryForeground();
        cachedAt = now;
        return cachedForeground;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            // The cache is cleared before the callback runs, so a callback that calls
            // isAppInForeground gets a fresh query rather than the state from before the
            // transition.
            cachedAt = -1;
            callback.onEnterForeground();
        } else if (event == Lifecycle.Event.ON_STOP) {
            cachedAt = -1;
            callback.onEnterBackground();
        }
    }

    /**
     * 注册 {@link androidx.lifecycle.ProcessLifecycleOwner} 的生命周期观察者。
     */
    public void register() {
        // A newly added lifecycle observer is brought up to the current state, so if the process
        // has already started, onEnterForeground fires during this call.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
