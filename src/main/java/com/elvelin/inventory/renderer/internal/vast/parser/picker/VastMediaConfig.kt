package com.elvelin.inventory.renderer.internal.vast.parser.picker

import com.elvelin.inventory.renderer.internal.vast.parser.model.TrackingEvent
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastCompanion
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastIcon
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastMediaFile
import org.w3c.dom.Node

/**
 * Everything one picked media file needs for playback, gathered from the VAST document. width and
 * height are worked out once, at construction. Say mediaFile.width is "640": width becomes 640.
 */
internal data class VastMediaConfig(
    val errorUrls: MutableList<String>,
    val impressionUrls: MutableList<String>,
    val icon: VastIcon? = null,
    val mediaFile: VastMediaFile?,
    val mediaClickThrough: String?,
    val mediaClickTracking: MutableList<String>,
    val trackingEventMap: Map<TrackingEvent, List<String>>,
    val inlineExtensionsList: List<Node>,
    val version: Double
) {
    // Media file dimensions, 0 when missing or not a number
    val width: Int = mediaFile?.width?.toIntOrNull() ?: 0
    val height: Int = mediaFile?.height?.toIntOrNull() ?: 0
    /**
     * Null until a companion is picked (its readers treat it as optional). It is
     * declared in the class body, so equals, hashCode and copy ignore it.
     */
    var companion: VastCompanion? = null
}
