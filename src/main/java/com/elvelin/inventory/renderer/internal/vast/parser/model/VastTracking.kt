package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseChildNodes
import org.w3c.dom.Node

/**
 * Reads one Tracking element. The event comes from the attribute value, and the URLs come from its
 * non-blank child text nodes.
 */
internal class VastTracking(node: Node) {
    var event: TrackingEvent? = null
        private set

    private val _urls = mutableListOf<String>()
    val urls: List<String> = _urls

    init {
        // Every attribute is tried in turn, and a recognised value sets the event.
        // Values that are not recognised keep the event found so far, which may be null.
        parseAttributes(node = node) { _, attributeValue -> event = attributeValue?.let { TrackingEvent.getTrackingEventForValue(it) } ?: event }
        parseChildNodes(node) { _, childNode ->
            childNode.textContent?.trim()?.takeIf { it.isNotBlank() }?.let { _urls.add(it) }
        }
    }
}
