/*
 * DOM node helpers that read a node's first non-blank text or pass each attribute or child to a
 * callback in document order.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model.helper

import org.w3c.dom.CharacterData
import org.w3c.dom.Node

/**
 * Returns the first CharacterData child whose data is non-empty after trimming, trimmed. For
 * example, children "  " then " a.mp4 " yield "a.mp4". Comments are CharacterData too, so they
 * count.
 */
internal fun Node.getTextContentOrNull(): String? {
    return childNodes?.run {
        for (index in 0 until length) {
            val childNode = item(index) as? CharacterData ?: continue
            val data = childNode.data?.trim()?.takeIf { it.isNotEmpty() } ?: continue
            return data
        }
        null
    }
}

internal fun Node.parseAttributes(
    onAttribute: (attributeName: String, attributeValue: String?) -> Unit
) {
    // Non-element nodes have no attribute map, so no callback runs.
    val attributes = attributes ?: return
    for (index in 0 until attributes.length) {
        val attributeNode = attributes.item(index)
        onAttribute(attributeNode.nodeName, attributeNode.nodeValue)
    }
}

internal fun Node.parseChildNodes(
    onChildNode: (childNodeName: String, childNode: Node) -> Unit
) {
    // Every child is passed, whitespace text included, so callers filter by name.
    childNodes.run {
        for (index in 0 until length) {
            val childNode = item(index)
            onChildNode(childNode.nodeName, childNode)
        }
    }
}
