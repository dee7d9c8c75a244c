/*
 * Builds an inline ad from a DOM node as soon as it is constructed, collecting its creatives,
 * impression URLs, error URLs and raw extension nodes. The public lists are read-only views of the
 * private mutable lists, so anything appended later also shows through them. A wrapper's data can
 * then be merged in with appendDataFromVastWrapper.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseChildNodes
import org.w3c.dom.Node

internal class VastInline(node: Node) {
    private val _creatives = mutableListOf<VastCreative>()
    val creatives: List<VastCreative> = _creatives
    private val _impressionUrls = mutableListOf<String>()
    val impressionUrls: List<String> = _impressionUrls
    private val _errorUrls = mutableListOf<String>()
    val errorUrls: List<String> = _errorUrls
    private val _extensions = mutableListOf<Node>()
    val extensions: List<Node> = _extensions

    init {
        parseChildNodes(node = node, onChildNode = this::onChildNode)
    }

    /**
     * The wrapper's URLs go after this ad's own. Each wrapper creative is merged into every inline
     * creative, so 2 wrapper creatives and 3 inline creatives give 6 calls to
     * appendDataFromOtherVastCreative.
     */
    fun appendDataFromVastWrapper(vastWrapper: VastWrapper) {
        _impressionUrls.addAll(vastWrapper.impressionUrls)
        _errorUrls.addAll(vastWrapper.errorUrls)

        vastWrapper.creatives.forEach { vastWrapperCreative ->
            _creatives.forEach { it.appendDataFromOtherVastCreative(vastWrapperCreative) }
        }
    }

    /**
     * "Creatives" re-enters this same method so that its "Creative" children are collected.
     * AdVerifications nodes go into the same list as Extensions. Error and Impression entries are
     * skipped when there is no text, and any other tag is ignored.
     */
    private fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "Extensions" -> _extensions.add(childNode)
            "AdVerifications" -> _extensions.add(childNode)
            "Error" -> childNode.getTextContentOrNull()?.let { _errorUrls.add(it) }
            "Creatives" -> parseChildNodes(node = childNode, onChildNode = this::onChildNode)
            "Creative" -> _creatives.add(VastCreative(childNode))
            "Impression" -> childNode.getTextContentOrNull()?.let { _impressionUrls.add(it) }
            else -> Unit
        }
    }
}
