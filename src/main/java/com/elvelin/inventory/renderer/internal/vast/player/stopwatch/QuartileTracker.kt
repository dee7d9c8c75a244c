/*
 * Polls an ExoPlayer every 100 ms on the main dispatcher, reporting the remaining whole seconds
 * and firing each quartile event once as playback passes it. startTracking cancels any earlier
 * loop before launching a new one in the given scope, and stopTracking cancels the loop. Quartiles
 * already reported stay removed after a restart.
 */
package com.elvelin.inventory.renderer.internal.vast.player.stopwatch

import androidx.media3.exoplayer.ExoPlayer
import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class QuartileTracker(
    private val exoPlayer: ExoPlayer,
    private val scope: CoroutineScope,
    private val onQuartileReached: (VastVideoEvent) -> Unit,
    private val onProgressUpdate: ((Int) -> Unit)? = null
) {
    private val pendingQuartiles = VideoQuartile.entries.sortedBy { it.percentage }.toMutableList()

    private var trackerJob: Job? = null

    fun startTracking() {
        trackerJob?.cancel()
        trackerJob = scope.launch(Dispatchers.Main) {
            trackQuartiles()
        }
    }

    fun stopTracking() {
        trackerJob?.cancel()
    }

    private suspend fun trackQuartiles() {
        while (trackerJob?.isActive == true) {
            val duration = exoPlayer.duration
            val position = exoPlayer.currentPosition
            onProgressUpdate?.invoke(
                (duration - position).toDuration(DurationUnit.MILLISECONDS).inWholeSeconds.toInt(),
            )
            val percentage = (position * 100 / duration).toInt()
            // The list is sorted, so this picks the lowest unreported quartile already reached. At
            // 60% with none reported yet, FIRST_QUARTILE fires on this tick and MIDPOINT on the
            // next, since at most one quartile is handled per tick.
            pendingQuartiles.firstOrNull { percentage >= it.percentage }?.let {
                it.event?.let { event -> onQuartileReached(event) }
                pendingQuartiles.remove(it)
            }
            delay(100.toDuration(DurationUnit.MILLISECONDS)) // Update every 100ms
        }
    }
}
