package com.elvelin.inventory.renderer.utils

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This scheduler can be used to track the video position when video playback is paused to
 * dynamically create and schedule non-recurring, one-shot hooks after play resumes.
 *
 * Each hook is associated with its trigger position. When the video buffers or is paused, this
 * class also pauses the hooks' delays, and if playback is resumed at a later point then the
 * following logic is applied to resume hooks:
 * - If hook's trigger position is still in the future (user hasn't reached such playback position
 *   yet) the hook will be rescheduled after the remaining duration.
 * - If hook's trigger position has been passed, then the hook will be immediately executed.
 *
 * Note: hooks without a trigger position are executed on the first call to [onPlay].
 */
class PlaybackProgressHookScheduler(
    private val scope: CoroutineScope,
    vararg hooks: PlaybackHook,
) {
  // Active scheduled hooks.
  internal var activeHooks = hooks.toList()

  // List of jobs created from [activeHooks].
  private var scheduledJobs = emptyList<Job>()

  // Current time of the video elapsed in milliseconds.
  private var elapsedTimeMs: Long = 0

  // Timestamp (in milliseconds) set when playback starts, or null if paused.
  private var playStartTimeMs: Long? = null

  /**
   * This method must be called when the playback starts or resumes.
   *
   * Due hooks are executed synchronously on the calling thread.
   */
  fun onPlay() {
    if (playStartTimeMs != null) return // Already playing, ignore repeated calls, e.g. buffer ends.

    // Cancel previous scheduled jobs.
    scheduledJobs.forEach { it.cancel() }
    scheduledJobs = emptyList()

    // Remove hooks whose target time is reached or passed.
    resolveDueHooks()

    if (activeHooks.isEmpty()) return

    // Set only when hooks remain, so with no pending hooks onPause does nothing and elapsed time
    // stops accumulating.
    playStartTimeMs = SystemClock.elapsedRealtime()

    scheduledJobs =
        activeHooks.mapNotNull {
          if (it.durationMs != null) {
            // Example: a hook at 5000 ms with 3200 ms already played waits 1800 ms.
            val remainingDelay = it.durationMs - elapsedTimeMs

            when {
              // Already passed.
              remainingDelay <= 0 -> {
                it.action()
                removeHook(it)
                null
              }

              // Reschedule after elapsed time.
              else ->
                  scope.launch {
                    // Runs on the scope's dispatcher. The hook is removed only after its action,
                    // so a job cancelled before its delay ends keeps the hook for the next onPlay.
                    delay(remainingDelay)
                    it.action()
                    removeHook(it)
                  }
            }
          } else {
            null
          }
        }
  }

  /**
   * This method must be called when the playback pauses, e.g. due to buffering or user interaction.
   */
  fun onPause() {
    playStartTimeMs?.let { startTime ->
      elapsedTimeMs += SystemClock.elapsedRealtime() - startTime
      playStartTimeMs = null

      // Cancel previous scheduled jobs.
      scheduledJobs.forEach { it.cancel() }
      scheduledJobs = emptyList()
    }
  }

  /**
   * Locked because launched jobs may finish on another thread. PlaybackHook does not override
   * equals, so removal matches by identity.
   */
  private fun removeHook(hook: PlaybackHook) = synchronized(this) { activeHooks -= hook }

  /** Removes hooks with a trigger position that is reached or passed and executes them. */
  @Synchronized
  private fun resolveDueHooks() {
    val hooksToKeep = mutableListOf<PlaybackHook>()

    activeHooks.forEach { hook ->
      when {
        // Keep future hooks.
        hook.durationMs != null && hook.durationMs > elapsedTimeMs -> {
          hooksToKeep += hook
        }

        // Execute same-spot and past hooks now.
        else -> {
          // Actions run on the caller's thread while this object's lock is held.
          hook.action()
        }
      }
    }

    activeHooks = hooksToKeep
  }
}
