package com.drateno.mas.multiunit;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MAX multi-unit pool: 2-slot cap ({@link #CAPACITY}), highest-eCPM selection.
 *
 * <p><b>Slot model.</b> An entry occupies a slot while it is {@link State#READY},
 * {@link State#LOADING} or {@link State#SHOWING}.
 * {@link #occupiedCount()} = {@code loading + ready + showing}, and
 * {@link #freeSlots()} is {@code CAPACITY - occupiedCount()}.
 *
 * <p><b>Snapshot.</b> {@link #snapshotHasReady()} / {@link #snapshotHasLoading()}
 * read volatile copies updated by {@code publishSnapshot()} after every state
 * mutation, so they can be read from any thread. All other fields
 * ({@link #roundActive}, {@link #roundSeq}, {@link #entries}) are not synchronized.
 */
public final class Yodo1MasMultiUnitPool<A extends Yodo1MasAdAdapterBase> {

    /**
     * Every slot count below is measured against this value, so raising it widens both the
     * dispatch wave and the round-complete test.
     */
    public static final int CAPACITY = 2;

    public enum State {
        IDLE,
        LOADING,
        READY,
        FAILED,
        TIMED_OUT,
        /** Content fullscreen active; not a waterfall "ready" waiter. */
        SHOWING
    }

    public static final class Entry<A extends Yodo1MasAdAdapterBase> {
        public final String adUnitId;
        public final int priority;
        public final int order;
        public State state = State.IDLE;
        public A adapter;
        public String requestId;
        public String roundId;
        public long dispatchAt;
        public double ecpm;
        /** Round sequence when this entry was last requested; reset on {@link Yodo1MasMultiUnitPool#resetForNewSession}. */
        public int lastRequestedRoundSeq;

        public Entry(String adUnitId, int priority, int order) {
            this.adUnitId = adUnitId;
            this.priority = priority;
            this.order = order;
        }

        public boolean isReady() {
            return state == State.READY;
        }

        public boolean isLoading() {
            return state == State.LOADING;
        }
    }

    private final List<Entry<A>> entries = new ArrayList<>();
    /** Current round sequence. Set by {@link #beginRound}, reset by {@link #resetForNewSession}. */
    private int roundSeq = 0;
    /** Set by {@link #beginRound}, cleared by {@link #endRound} / {@link #resetForNewSession}. */
    private boolean roundActive = false;

    /**
     * Volatile snapshots of {@code any READY} / {@code any LOADING} state,
     * published by {@link #publishSnapshot()} after every state mutation.
     * Safe to read from any thread — see class doc.
     */
    private volatile boolean snapshotHasReady;
    /**
     * Written only by publishSnapshot, so any state change that skips that call leaves this and
     * snapshotHasReady stale.
     */
    private volatile boolean snapshotLoading;

    public Yodo1MasMultiUnitPool(Yodo1MasMultiUnitResolution resolution) {
        for (Yodo1MasAppLovinAdUnit unit : resolution.units) {
            entries.add(new Entry<A>(unit.adUnitId, unit.priority, unit.order));
        }
    }

    /**
     * A single pass sets both flags; an entry cannot be READY and LOADING at once, hence the
     * else-if.
     */
    private void publishSnapshot() {
        boolean hasReady = false;
        boolean hasLoading = false;
        for (Entry<A> entry : entries) {
            if (entry.state == State.READY) {
                hasReady = true;
            } else if (entry.state == State.LOADING) {
                hasLoading = true;
            }
        }
        snapshotHasReady = hasReady;
        snapshotLoading = hasLoading;
    }

    public int getRoundSeq() {
        return roundSeq;
    }

    public boolean isRoundActive() {
        return roundActive;
    }

    /**
     * An entry is requestable iff:
     * <ul>
     *   <li>state is {@link State#IDLE} (terminal FAILED / TIMED_OUT require
     *       a {@link #beginRound} reset to be re-eligible), AND</li>
     *   <li>{@link Entry#lastRequestedRoundSeq} != {@link #roundSeq} (no
     *       request yet this round).</li>
     * </ul>
     */
    public boolean hasRequestableEntry() {
        for (Entry<A> entry : entries) {
            // Entries start with lastRequestedRoundSeq 0 and the pool starts at roundSeq 0, so
            // before the first beginRound with a non-zero seq no idle entry is requestable.
            if (entry.state == State.IDLE && entry.lastRequestedRoundSeq != roundSeq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Round is complete when:
     * <ul>
     *   <li>{@code ready + showing >= CAPACITY} (full success), OR</li>
     *   <li>{@code loading == 0 && !hasRequestableEntry()} (nothing loading and
     *       no idle entry left to request this round)</li>
     * </ul>
     */
    public boolean isRoundComplete() {
        int ready = readyCount();
        int showing = showingCount();
        // SHOWING counts toward success so that a round is not refilled while one unit is on
        // screen and another is ready.
        if (ready + showing >= CAPACITY) {
            return true;
        }
        return loadingCount() == 0 && !hasRequestableEntry();
    }

    /**
     * Snapshot read — thread-safe. The authoritative
     * {@link #hasReady()} walks {@link #entries}.
     */
    public boolean snapshotHasReady() {
        return snapshotHasReady;
    }

    /**
     * Snapshot read — thread-safe. Reflects whether any entry is in
     * {@link State#LOADING}. See class doc.
     */
    public boolean snapshotHasLoading() {
        return snapshotLoading;
    }

    public boolean hasReady() {
        return readyCount() > 0;
    }

    public boolean hasLoading() {
        return loadingCount() > 0;
    }

    /** Number of entries in {@link State#SHOWING} (content fullscreen). */
    public int showingCount() {
        int n = 0;
        for (Entry<A> entry : entries) {
            if (entry.state == State.SHOWING) {
                n++;
            }
        }
        return n;
    }

    /** Slots occupied by loading, ready or showing entries. */
    public int occupiedCount() {
        return readyCount() + loadingCount() + showingCount();
    }

    /** Free slots: {@code CAPACITY - occupiedCount()}, never negative. */
    public int freeSlots() {
        // Clamped because occupiedCount can exceed CAPACITY when more entries than slots are
        // marked LOADING or READY.
        return Math.max(0, CAPACITY - occupiedCount());
    }

    public boolean isFull() {
        return occupiedCount() >= CAPACITY;
    }

    public int readyCount() {
        int n = 0;
        for (Entry<A> entry : entries) {
            if (entry.state == State.READY) {
                n++;
            }
        }
        return n;
    }

    public int loadingCount() {
        int n = 0;
        for (Entry<A> entry : entries) {
            if (entry.state == State.LOADING) {
                n++;
            }
        }
        return n;
    }

    /**
     * Highest-eCPM selection. Order:
     * eCPM desc (zero / negative normalized to 0.0 — degrades to priority-order selection) →
     * {@code priority} desc → {@code order} asc.
     */
    public Entry<A> bestReady() {
        List<Entry<A>> ready = readyEntriesInSelectionOrder();
        return ready.isEmpty() ? null : ready.get(0);
    }

    /** Ready entries in selection order, highest eCPM first. */
    public List<Entry<A>> readyEntriesInSelectionOrder() {
        List<Entry<A>> ready = new ArrayList<>();
        for (Entry<A> entry : entries) {
            if (entry.state == State.READY) {
                ready.add(entry);
            }
        }
        Collections.sort(ready, (a, b) -> {
            // Arguments are swapped for descending order; after normalizing, -1.0 and 0.0 tie and
            // fall through to priority, then order.
            int byEcpm = Double.compare(normalizeEcpm(b.ecpm), normalizeEcpm(a.ecpm));
            if (byEcpm != 0) {
                return byEcpm;
            }
            int byPriority = Integer.compare(b.priority, a.priority);
            if (byPriority != 0) {
                return byPriority;
            }
            // Order is ascending, so with eCPM and priority equal the unit with order 1 wins over
            // order 3.
            return Integer.compare(a.order, b.order);
        });
        return ready;
    }

    private static double normalizeEcpm(double ecpm) {
        return ecpm <= 0.0 ? 0.0 : ecpm;
    }

    public Entry<A> entryForAdapter(A adapter) {
        if (adapter == null) {
            return null;
        }
        for (Entry<A> entry : entries) {
            // Matched by reference, not equals, because the same adapter object is what the host
            // hands back.
            if (entry.adapter == adapter) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Refill candidates: idle entries not yet requested this round,
     * priority desc → order asc. Zero-priority idle entries are included.
     */
    public List<Entry<A>> refillCandidates() {
        List<Entry<A>> candidates = new ArrayList<>();
        for (Entry<A> entry : entries) {
            if (entry.state != State.IDLE) {
                continue;
            }
            if (entry.lastRequestedRoundSeq == roundSeq) {
                // Terminal FAILED and TIMED_OUT entries are already filtered out by the state
                // check above, so only a fresh round makes them eligible again.
                continue; // already requested this round; FAILED/TIMED_OUT must beginRound reset
            }
            candidates.add(entry);
        }
        Collections.sort(candidates, (a, b) -> {
            int byPriority = Integer.compare(b.priority, a.priority);
            if (byPriority != 0) {
                return byPriority;
            }
            return Integer.compare(a.order, b.order);
        });
        return candidates;
    }

    /**
     * Refill candidates for a new round: every entry not occupying a slot
     * (not Ready / Loading / Showing), priority desc → order asc.
     */
    public List<Entry<A>> refillCandidatesForNewRound() {
        List<Entry<A>> candidates = new ArrayList<>();
        for (Entry<A> entry : entries) {
            // Unlike refillCandidates, this ignores lastRequestedRoundSeq and admits FAILED and
            // TIMED_OUT entries directly.
            if (entry.state == State.READY || entry.state == State.LOADING
                    || entry.state == State.SHOWING) {
                continue;
            }
            candidates.add(entry);
        }
        Collections.sort(candidates, (a, b) -> {
            int byPriority = Integer.compare(b.priority, a.priority);
            if (byPriority != 0) {
                return byPriority;
            }
            return Integer.compare(a.order, b.order);
        });
        return candidates;
    }

    /**
     * Initial dispatch on round-open: pair the first idle zero-priority entry
     * (stable fallback) with the highest-priority positive entry (lowest order
     * on ties). Zero-priority entry comes first in the result.
     */
    public List<Entry<A>> initialDispatchEntries() {
        List<Entry<A>> wave = new ArrayList<>(CAPACITY);
        Entry<A> bestNonZero = null;
        Entry<A> bestZero = null;
        for (Entry<A> entry : entries) {
            if (entry.state != State.IDLE) {
                continue;
            }
            // The first zero-priority entry in list order is kept; the list follows the resolver's
            // sort, so that is the lowest order among them.
            if (entry.priority == 0) {
                if (bestZero == null) {
                    bestZero = entry;
                }
                continue;
            }
            // With priorities 5, 5, 3 and orders 2, 1, 0, the priority-5 entry with order 1 is
            // chosen.
            if (bestNonZero == null
                    || entry.priority > bestNonZero.priority
                    || (entry.priority == bestNonZero.priority && entry.order < bestNonZero.order)) {
                bestNonZero = entry;
            }
        }
        // The wave holds at most two entries, one of each kind, and may be empty when no entry
        // qualifies.
        if (bestZero != null) {
            wave.add(bestZero);
        }
        if (bestNonZero != null) {
            wave.add(bestNonZero);
        }
        return wave;
    }

    /**
     * Same as {@link #initialDispatchEntries()} but considers every entry not
     * occupying a slot (Idle, Failed or TimedOut), not only idle ones.
     */
    public List<Entry<A>> initialDispatchEntriesForNewRound() {
        List<Entry<A>> wave = new ArrayList<>(CAPACITY);
        Entry<A> bestNonZero = null;
        Entry<A> bestZero = null;
        for (Entry<A> entry : entries) {
            if (entry.state == State.READY || entry.state == State.LOADING
                    || entry.state == State.SHOWING) {
                continue;
            }
            if (entry.priority == 0) {
                if (bestZero == null) {
                    bestZero = entry;
                }
                continue;
            }
            if (bestNonZero == null
                    || entry.priority > bestNonZero.priority
                    || (entry.priority == bestNonZero.priority && entry.order < bestNonZero.order)) {
                bestNonZero = entry;
            }
        }
        if (bestZero != null) {
            wave.add(bestZero);
        }
        if (bestNonZero != null) {
            wave.add(bestNonZero);
        }
        return wave;
    }

    /**
     * Stamp the entry with {@code dispatchAt + requestId + roundId}
     * and lock out re-requests within the same round via {@code lastRequestedRoundSeq}.
     */
    public void markLoading(Entry<A> entry, String requestId, String roundId, long perUnitDispatchAt) {
        entry.state = State.LOADING;
        entry.requestId = requestId;
        entry.roundId = roundId;
        entry.dispatchAt = perUnitDispatchAt;
        // Records the round so that refillCandidates and hasRequestableEntry skip this entry until
        // roundSeq changes.
        entry.lastRequestedRoundSeq = roundSeq;
        publishSnapshot();
    }

    /**
     * readyAt is accepted but not stored on the entry.
     */
    public void markReady(Entry<A> entry, double ecpm, long readyAt) {
        entry.state = State.READY;
        entry.ecpm = ecpm;
        publishSnapshot();
    }

    /** Update eCPM on a {@link State#READY} entry; returns false if the unit is not ready. */
    public boolean refreshReadyEcpm(String adUnitId, double ecpm) {
        Entry<A> entry = entryForUnit(adUnitId);
        if (entry == null || entry.state != State.READY) {
            return false;
        }
        entry.ecpm = ecpm;
        publishSnapshot();
        return true;
    }

    public void markFailed(Entry<A> entry) {
        entry.state = State.FAILED;
        publishSnapshot();
    }

    public void markTimedOut(Entry<A> entry) {
        entry.state = State.TIMED_OUT;
        publishSnapshot();
    }

    public void markShowing(Entry<A> entry) {
        entry.state = State.SHOWING;
        publishSnapshot();
    }

    public void resetToIdle(Entry<A> entry) {
        entry.state = State.IDLE;
        // The adapter reference is dropped here, so entryForAdapter no longer finds this entry
        // afterwards; destroying the adapter is left to the caller.
        entry.adapter = null;
        entry.requestId = null;
        entry.roundId = null;
        entry.dispatchAt = 0L;
        entry.ecpm = 0.0;
        publishSnapshot();
    }

    public Entry<A> entryForUnit(String adUnitId) {
        if (adUnitId == null) {
            return null;
        }
        for (Entry<A> entry : entries) {
            if (adUnitId.equals(entry.adUnitId)) {
                return entry;
            }
        }
        return null;
    }

    /** Read-only snapshot of all entries (state inspection / cleanup). */
    public List<Entry<A>> entries() {
        // The list view is read-only, but the Entry objects are shared and their public fields can
        // still be changed.
        return Collections.unmodifiableList(entries);
    }

    /**
     * Begin a new logical round. Sets {@link #roundSeq} to the given value and
     * collapses terminal {@link State#FAILED} / {@link State#TIMED_OUT} back
     * to {@link State#IDLE} so the next round can make the entry requestable
     * again. {@code lastRequestedRoundSeq} is left as is, so the entry is
     * eligible once it differs from the new seq.
     */
    public void beginRound(int sessionRoundSeq) {
        // If the same seq is passed again, entries already requested under it stay excluded by the
        // lastRequestedRoundSeq check.
        roundSeq = sessionRoundSeq;
        roundActive = true;
        for (Entry<A> entry : entries) {
            // Only terminal states are collapsed; LOADING, READY and SHOWING carry over into the
            // new round.
            if (entry.state == State.FAILED || entry.state == State.TIMED_OUT) {
                entry.state = State.IDLE;
            }
        }
    }

    /**
     * Reset all transient state on session restart.
     * After this call:
     * {@link #roundActive} = false,
     * {@link #roundSeq} = 0,
     * {@link Entry#lastRequestedRoundSeq} = 0,
     * all {@link State#FAILED} / {@link State#TIMED_OUT} entries collapsed
     * back to {@link State#IDLE}.
     *
     * LOADING / READY / SHOWING entries are left untouched.
     */
    public void resetForNewSession() {
        roundActive = false;
        roundSeq = 0;
        for (Entry<A> entry : entries) {
            // Zeroed together with roundSeq so all entries are locked out until the next
            // beginRound with a non-zero seq.
            entry.lastRequestedRoundSeq = 0;
            if (entry.state == State.FAILED || entry.state == State.TIMED_OUT) {
                entry.state = State.IDLE;
            }
        }
    }

    public void endRound() {
        roundActive = false;
    }
}
