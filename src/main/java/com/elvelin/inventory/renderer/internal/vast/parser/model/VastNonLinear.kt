/*
 * Parses a non-linear creative node into its HTML and static resources, its click-through URL and
 * its click-tracking URLs. Only the click-tracking list can grow afterwards, through
 * appendDataFromOtherNonLinear.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseChildNodes
import org.w3c.dom.Node

internal class VastNonLinear(node: Node) {
    var nonLinearClickThroughUrl: String? = null
        private set

    private val _nonLinearClickTrackingUrls = mutableListOf<String>()
    val nonLinearClickTrackingUrls: List<String> = _nonLinearClickTrackingUrls
    var staticResource: String? = null
        private set

    var htmlResource: String? = null
        private set

    init {
        // Resources and the click-through URL are overwritten by each later element, so the last
        // one wins. Tracking URLs are appended, and tags that are not listed fall through.
        parseChildNodes(node = node) { childNodeName, childNode ->
            when (childNodeName) {
                "HTMLResource" -> htmlResource = childNode.getTextContentOrNull()
                "StaticResource" -> staticResource = childNode.getTextContentOrNull()
                "NonLinearClickTracking" ->
                    childNode
                        .getTextContentOrNull()
                        ?.let { _nonLinearClickTrackingUrls.add(it) }

                "NonLinearClickThrough" -> nonLinearClickThroughUrl = childNode.getTextContentOrNull()
            }
        }
    }

    /**
     * Takes only the other node's click-tracking URLs; the resources and the click-through URL
     * here stay unchanged.
     */
    fun appendDataFromOtherNonLinear(vastNonLinear: VastNonLinear) {
        _nonLinearClickTrackingUrls.addAll(vastNonLinear._nonLinearClickTrackingUrls)
    }
}
