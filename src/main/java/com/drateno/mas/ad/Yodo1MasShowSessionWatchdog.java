/*
 * Times one ad show session on the main looper, counting only unpaused time. beginSession starts
 * the clock and posts a runnable for the remaining budget. pauseClock cancels that runnable, and
 * resumeClock adds the paused span to pausedTotal and reposts for what is left. When the runnable
 * fires on an open, unpaused session, the session closes and the listener gets the elapsed time.
 */
package com.drateno.mas.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Single-timer watchdog for a full-screen ad show session. The clock can be paused and resumed;
 * the listener is notified once when the session times out.
 */
public final class Yodo1MasShowSessionWatchdog {

    public interface Listener {
        void onShowSessionExpired(long elapsedMs);
    }

    private final long timeoutMs;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long startedAt;
    private long pausedAt;
    private long pausedTotal;
    private boolean sessionOpen;
    private boolean clockPaused;
    private Runnable timerRunnable;
    /**
     * Incremented on every cancel and every schedule; a posted runnable acts only if the value it
     * captured still matches.
     */
    private int timerGeneration;

    public Yodo1MasShowSessionWatchdog(long timeoutMs, Listener listener) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    private static long clock() {
        return SystemClock.elapsedRealtime();
    }

    public void beginSession() {
        cancelTimer();
        sessionOpen = true;
        clockPaused = false;
        startedAt = clock();
        pausedAt = 0;
        pausedTotal = 0;
        scheduleTimer();
    }

    public void pauseClock() {
        if (!sessionOpen || clockPaused) return;
        clockPaused = true;
        pausedAt = clock();
        cancelTimer();
    }

    public void resumeClock() {
        if (!sessionOpen || !clockPaused) return;
        // Example: timeout 10000, begin at 0, pause at 3000 and resume at 5000 give pausedTotal
        // 2000, elapsed 3000 and a new delay of 7000, so expiry reports 10000 at time 12000.
        pausedTotal += (clock() - pausedAt);
        pausedAt = 0;
        clockPaused = false;
        scheduleTimer();
    }

    public void endSession() {
        sessionOpen = false;
        clockPaused = false;
        cancelTimer();
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public boolean isClockPaused() {
        return clockPaused;
    }

    public long elapsedMs() {
        if (!sessionOpen) return 0;
        long now = clockPaused ? pausedAt : clock();
        return now - startedAt - pausedTotal;
    }

    private void scheduleTimer() {
        // A zero or negative timeout never schedules, so such a session ends only through
        // endSession.
        if (timeoutMs <= 0) return;
        cancelTimer();
        final int generation = ++timerGeneration;
        long delay = Math.max(0L, timeoutMs - elapsedMs());
        timerRunnable = () -> {
            // A stale runnable from a cancelled timer does nothing.
            if (generation != timerGeneration) {
                return;
            }
            timerRunnable = null;
            handleExpiry();
        };
        handler.postDelayed(timerRunnable, delay);
    }

    private void cancelTimer() {
        timerGeneration++;
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    private void handleExpiry() {
        if (!sessionOpen) return;
        if (clockPaused) {
            return;
        }
        long elapsed = elapsedMs();
        // Closed before notifying, so the listener sees a closed session and later expiry, pause
        // or resume calls return at once.
        sessionOpen = false;
        listener.onShowSessionExpired(elapsed);
    }
}
