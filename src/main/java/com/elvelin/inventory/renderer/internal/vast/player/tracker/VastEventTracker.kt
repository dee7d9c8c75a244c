/*
 * Turns player and end-card lifecycle callbacks into fire-and-forget HTTP GET pings to tracking
 * URLs held by the injected VastMediaConfig. Each public callback logs its own name, then takes
 * URLs from one of three places: the media tracking-event map, the companion's tracking map, or a
 * dedicated list such as impressions, click tracking or errors. It hands those URLs to
 * fireTrackers. A missing list, map entry or companion becomes an empty list that is logged and
 * skipped. The tracker keeps no state of its own, so nothing here stops a callback from firing its
 * URLs twice if it is called twice.
 */
package com.elvelin.inventory.renderer.internal.vast.player.tracker

import com.elvelin.inventory.renderer.internal.vast.parser.model.TrackingEvent
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastCompanion
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastMediaConfig
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.networking.Http

/**
 * Fires VAST tracking URLs for both media events and companion/end-card events.
 */
internal class VastEventTracker(
    private val mediaConfig: VastMediaConfig
) {

    // ---------------------------------------------------------------
    //  Public event callbacks.
    // ---------------------------------------------------------------

    fun onVideoShown() {
        log("onVideoShown")
        // Showing the video fires two things: the impression list and the FULLSCREEN event
        // trackers.
        fireTrackers(mediaConfig.impressionUrls)
        fireMediaTrackers(TrackingEvent.FULLSCREEN)
    }

    fun onVideoStarted() {
        log("onVideoStarted")
        // For the video, CREATIVE_VIEW fires before START; the end card fires them in the opposite
        // order.
        fireMediaTrackers(TrackingEvent.CREATIVE_VIEW)
        fireMediaTrackers(TrackingEvent.START)
    }

    fun onVideoFirstQuartile() {
        log("onVideoFirstQuartile")
        fireMediaTrackers(TrackingEvent.FIRST_QUARTILE)
    }

    fun onVideoMidpoint() {
        log("onVideoMidpoint")
        fireMediaTrackers(TrackingEvent.MIDPOINT)
    }

    fun onVideoThirdQuartile() {
        log("onVideoThirdQuartile")
        fireMediaTrackers(TrackingEvent.THIRD_QUARTILE)
    }

    fun onVideoCompleted() {
        log("onVideoCompleted")
        fireMediaTrackers(TrackingEvent.COMPLETE)
    }

    fun onVideoSkipped() {
        log("onVideoSkipped")
        fireMediaTrackers(TrackingEvent.SKIP)
    }

    fun onVideoPaused() {
        log("onVideoPaused")
        fireMediaTrackers(TrackingEvent.PAUSE)
    }

    fun onVideoResumed() {
        log("onVideoResumed")
        fireMediaTrackers(TrackingEvent.RESUME)
    }

    fun onVideoMuted() {
        log("onVideoMuted")
        fireMediaTrackers(TrackingEvent.MUTE)
    }

    fun onVideoUnmuted() {
        log("onVideoUnmuted")
        fireMediaTrackers(TrackingEvent.UNMUTE)
    }

    fun onVideoClicked() {
        log("onVideoClicked")
        fireTrackers(mediaConfig.mediaClickTracking)
    }

    fun onVideoError() {
        log("onVideoError")
        fireTrackers(mediaConfig.errorUrls)
    }

    fun onVideoClosed() {
        log("onVideoClosed")
        fireMediaTrackers(TrackingEvent.CLOSE)
    }

    fun onEndCardShown() {
        log("onEndCardShown")
        fireCompanionTrackers(TrackingEvent.START)
        fireCompanionTrackers(TrackingEvent.CREATIVE_VIEW)
    }

    fun onEndCardClicked() {
        log("onEndCardClicked")
        // When there is no companion, this passes null, and fireTrackers only logs that no
        // trackers exist.
        fireTrackers(mediaConfig.companion?.companionClickTrackingUrls)
    }

    fun onEndCardClosed() {
        log("onEndCardClosed")
        fireCompanionTrackers(TrackingEvent.CLOSE)
    }

    // ---------------------------------------------------------------
    //  Helpers.
    // ---------------------------------------------------------------

    private fun fireMediaTrackers(event: TrackingEvent) {
        fireTrackers(getMediaTrackingEvent(event))
    }

    private fun getMediaTrackingEvent(event: TrackingEvent): List<String> {
        // An event with no entry in the map yields an empty list instead of null.
        return mediaConfig.trackingEventMap[event]
            ?: emptyList()
    }

    private fun fireCompanionTrackers(event: TrackingEvent) {
        fireTrackers(getCompanionTrackingEvent(event))
    }

    private fun getCompanionTrackingEvent(event: TrackingEvent): List<String> {
        // The chain stops at a null companion or a null map, and orEmpty turns any null result
        // into an empty list.
        return mediaConfig
            .companion
            ?.trackingEventUrls
            ?.get(event)
            .orEmpty()
    }

    private fun fireTrackers(urls: List<String>?) {
        // This single check covers both null and empty, so callers never have to filter their
        // lists first.
        if (urls.isNullOrEmpty()) {
            log("No trackers (null/empty)")
            return
        }

        // Each URL is enqueued on its own. If one enqueue throws, the error is logged and the loop
        // goes on with the remaining URLs.
        urls.forEach { url ->
            try {
                log("Firing tracker $url")
                Http.enqueueGetRequest(url, null)
            } catch (t: Exception) {
                log("Error firing url = $url", t)
            }
        }
    }

    // ---------------------------------------------------------------
    //  Logger.
    // ---------------------------------------------------------------

    private fun log(msg: String, throwable: Throwable? = null) {
        // All tracker messages go to debug under the VAST tag with a class prefix, and the
        // throwable is passed along when there is one.
        RLog.d(RLog.Tag.VAST, "[VastEventTracker] $msg", throwable)
    }
}
