package com.drateno.mas.multiunit;

import android.os.SystemClock;

/**
 * Monotonic millisecond clock used by the multi-unit code.
 */
interface Yodo1MasMultiUnitClock {

    /** Production clock: {@link SystemClock#elapsedRealtime()} in milliseconds. */
    Yodo1MasMultiUnitClock MONOTONIC = SystemClock::elapsedRealtime;

    /** Monotonic "now" in milliseconds. */
    long nowMs();
}
