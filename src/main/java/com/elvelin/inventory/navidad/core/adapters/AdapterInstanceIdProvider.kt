package com.elvelin.inventory.navidad.core.adapters

import java.util.concurrent.atomic.AtomicLong

/**
 * Generates adapter instance IDs that pack a 47-bit millisecond offset from [EPOCH_MS]
 * with a 16-bit sequence counter:
 *
 * ```
 * [ ──────────────── 47 bits sessionMs ──────────────── ][ 16 bits seq ]
 * ```
 *
 * The offset is read from [clock] when the provider is created and read again each time the
 * sequence counter is exhausted. Both parts live in a single [AtomicLong] updated by
 * compare-and-set, so [nextId] is safe to call from any thread.
 */
class AdapterInstanceIdProvider(private val clock: () -> Long) {

    companion object {
        private const val SESSION_MASK = 0x7FFF_FFFF_FFFFL // 47-bit

        private const val SEQ_BITS = 16
        private const val SEQ_MASK = (1L shl SEQ_BITS) - 1 // 65535, all 16 bits set

        private const val EPOCH_MS = 1_704_067_200_000L // 2024-01-01T00:00:00Z

        val INSTANCE = AdapterInstanceIdProvider(System::currentTimeMillis)
    }

    // Packed state: high bits = sessionMs (47-bit), low 16 bits = seq.
    private val state = AtomicLong(pack(sessionMs = sessionMs(), seq = 0))

    /**
     * Masking to 47 bits makes the offset wrap instead of spilling into the sign bit, keeping
     * packed IDs non-negative; a clock before EPOCH_MS also wraps into this range.
     */
    private fun sessionMs(): Long = (clock() - EPOCH_MS) and SESSION_MASK

    private fun pack(sessionMs: Long, seq: Long): Long = (sessionMs shl SEQ_BITS) or seq

    /**
     * Generates the next adapter instance ID. Safe to call from any thread concurrently.
     */
    fun nextId(): Long {
        var current: Long
        var next: Long
        do {
            current = state.get()
            // When the sequence is exhausted, restart it at 1 under a freshly read sessionMs
            next = if ((current and SEQ_MASK) >= SEQ_MASK) pack(sessionMs(), 1L) else current + 1
        } while (!state.compareAndSet(current, next))
        // Returns the value actually stored by the successful compare-and-set, so two threads
        // never receive the same value from one state.
        return next
    }
}
