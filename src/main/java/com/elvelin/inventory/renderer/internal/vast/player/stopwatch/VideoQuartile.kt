package com.elvelin.inventory.renderer.internal.vast.player.stopwatch

import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent

/**
 * Maps playback percentages to the events QuartileTracker fires; the 100% entry has no event, so
 * reaching it only removes it from the pending list.
 */
enum class VideoQuartile(val percentage: Int, val event: VastVideoEvent?) {
    FIRST_QUARTILE(25, VastVideoEvent.VIDEO_FIRST_QUARTILE),
    SECOND_QUARTILE(50, VastVideoEvent.VIDEO_MIDPOINT),
    THIRD_QUARTILE(75, VastVideoEvent.VIDEO_THIRD_QUARTILE),
    FOURTH_QUARTILE(100, null),
}
