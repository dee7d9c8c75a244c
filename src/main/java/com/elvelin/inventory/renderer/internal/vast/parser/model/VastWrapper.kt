/*
 * Builds a wrapper model from a DOM node by walking its children once in the constructor. The walk
 * collects the ad tag URI, creatives, impression URLs and error URLs. Each public list is the
 * private mutable list typed read-only, so it reflects the items added during init.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

internal class VastWrapper(node: Node) {

    /**
     * Holds the text of the last VASTAdTagURI child seen; stays null if none has non-blank text.
     */
    var vastAdTagUri: String? = null
        private set

    private val _creatives: MutableList<VastCreative> = ArrayList()
    val creatives: List<VastCreative> = _creatives

    private val _impressionUrls: MutableList<String> = ArrayList()
    val impressionUrls: List<String> = _impressionUrls

    private val _errorUrls: MutableList<String> = ArrayList()
    val errorUrls: List<String> = _errorUrls

    init {
        node.parseChildNodes(::onChildNode)
    }

    /**
     * Names that match no branch are ignored, including whitespace text nodes named "#text". Error
     * and Impression children with blank text add nothing.
     */
    private fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            // Children of "Creatives" are handled by this same function
            "Creatives" -> childNode.parseChildNodes(::onChildNode)
            "VASTAdTagURI" -> vastAdTagUri = childNode.getTextContentOrNull()
            "Error" -> childNode.getTextContentOrNull()?.let { _errorUrls.add(it) }
            "Creative" -> _creatives.add(VastCreative(childNode))
            "Impression" ->
                childNode.getTextContentOrNull()?.let { _impressionUrls.add(it) }
        }
    }
}
