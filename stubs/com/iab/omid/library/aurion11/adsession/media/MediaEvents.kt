// Stand-in: the OM measurement SDK's media types (com.iab.omid.library.aurion11.adsession.media),
// only the members the renderer calls; written from those calls. Events are accepted and dropped.
package com.iab.omid.library.aurion11.adsession.media

import com.iab.omid.library.aurion11.adsession.AdSession

enum class Position { STANDALONE }

enum class InteractionType { CLICK }

class VastProperties private constructor(val skipOffset: Float?, val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties(skipOffset, isAutoPlay, position)

        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(val adSession: AdSession) {
    /**
     * Every event method here drops the call. The real SDK forwards each event through the session
     * and rejects an invalid duration or volume in start and volumeChange.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) = Unit
    fun firstQuartile() = Unit
    fun midpoint() = Unit
    fun thirdQuartile() = Unit
    fun complete() = Unit
    fun pause() = Unit
    fun resume() = Unit
    fun skipped() = Unit
    fun volumeChange(mediaPlayerVolume: Float) = Unit
    fun adUserInteraction(interactionType: InteractionType) = Unit

    companion object {
        @JvmStatic
        fun createMediaEvents(adSession: AdSession) = MediaEvents(adSession)
    }
}
