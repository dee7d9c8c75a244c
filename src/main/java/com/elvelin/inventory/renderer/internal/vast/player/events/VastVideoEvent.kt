package com.elvelin.inventory.renderer.internal.vast.player.events

/**
 * Lists the lifecycle, progress, interaction and end-card events a VAST video ad can report; of
 * these, QuartileTracker emits only the three quartile events.
 */
enum class VastVideoEvent {
    VIDEO_CACHING_STARTED,
    VIDEO_CACHING_ENDED,
    VIDEO_PRELOADED,
    VIDEO_PRELOAD_FAILED,
    VIDEO_PLAY,
    VIDEO_SHOWN,
    VIDEO_STARTED,
    VIDEO_FIRST_QUARTILE,
    VIDEO_MIDPOINT,
    VIDEO_THIRD_QUARTILE,
    VIDEO_COMPLETED,
    VIDEO_SKIPPED,
    VIDEO_PAUSED,
    VIDEO_RESUMED,
    VIDEO_MUTED,
    VIDEO_UNMUTED,
    VIDEO_CLICKED,
    VIDEO_CLOSED,
    VIDEO_END_CARD_SHOW,
    VIDEO_END_CARD_CLICK,
    VIDEO_END_CARD_CLOSE,
    VIDEO_ERROR
}
