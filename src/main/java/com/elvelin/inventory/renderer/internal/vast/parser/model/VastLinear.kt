/*
 * Parses a linear creative node into its duration, click-through URL, media files, one icon,
 * click-tracking URLs and tracking URLs grouped by event. Container tags such as MediaFiles,
 * Icons, TrackingEvents and VideoClicks are walked again with the same onChildNode, so their items
 * are found through those containers. appendDataFromOtherVastLinear later merges tracking data
 * from another linear into this one.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.mergeFrom
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseChildNodes
import org.w3c.dom.Node

internal class VastLinear(node: Node) {
    var duration: String? = null
        private set

    var clickThroughUrl: String? = null
        private set

    private val _mediaFiles = mutableListOf<VastMediaFile>()
    val mediaFiles: List<VastMediaFile> = _mediaFiles
    /**
     * Each Icon element replaces the last one, so only the last icon is kept.
     */
    var icon: VastIcon? = null
        private set
    private val _clickTrackingUrls = mutableListOf<String>()
    val clickTrackingUrls: List<String> = _clickTrackingUrls
    /**
     * Maps each event to its URLs. The lists are mutable so that later Tracking elements for the
     * same event can add to them.
     */
    private val _trackingEventUrls: MutableMap<TrackingEvent, MutableList<String>> = mutableMapOf()
    val trackingEventUrls: Map<TrackingEvent, List<String>> = _trackingEventUrls

    init {
        parseChildNodes(node = node, onChildNode = this::onChildNode)
    }

    /**
     * Only the tracking map, the click-tracking URLs and the icon data are taken from the other
     * linear; duration, click-through and media files stay as they are. The icon is merged only
     * when both linears have one.
     */
    fun appendDataFromOtherVastLinear(vastLinear: VastLinear) {
        _trackingEventUrls.mergeFrom(other = vastLinear._trackingEventUrls)
        _clickTrackingUrls.addAll(vastLinear._clickTrackingUrls)
        vastLinear.icon?.let { icon?.appendDataFromOtherVastIcon(icon = it) }
    }

    /**
     * For Tracking, elements with a null event are dropped, and for the rest the event is non-null
     * when put is called. If an event already has a list, its URLs are appended; otherwise a
     * mutable copy is stored. For example, two "start" trackings with URLs a and b give start ->
     * [a, b]. Duration and ClickThrough are overwritten by each later element and can be reset to
     * null.
     */
    private fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "Duration" -> duration = childNode.getTextContentOrNull()
            "MediaFiles" -> parseChildNodes(node = childNode, onChildNode = this::onChildNode)
            "MediaFile" -> _mediaFiles.add(VastMediaFile(childNode))
            "Icons" -> parseChildNodes(node = childNode, onChildNode = this::onChildNode)
            "Icon" -> icon = VastIcon(childNode)
            "TrackingEvents" -> parseChildNodes(node = childNode, onChildNode = this::onChildNode)
            "Tracking" ->
                VastTracking(childNode)
                    .takeIf { tracking -> tracking.event != null }
                    ?.let { tracking ->
                        _trackingEventUrls.apply {
                            get(tracking.event)?.addAll(tracking.urls)
                                ?: run { put(tracking.event!!, tracking.urls.toMutableList()) }
                        }
                    } ?: Unit
            "VideoClicks" -> parseChildNodes(node = childNode, onChildNode = this::onChildNode)
            "ClickThrough" -> clickThroughUrl = childNode.getTextContentOrNull()
            "ClickTracking" ->
                childNode
                    .getTextContentOrNull()
                    ?.let { _clickTrackingUrls.add(it) }
            else -> Unit
        }
    }
}
