/*
 * Object form of the node helpers, taking the node as an argument. It walks attributes or children
 * by index and hands each name and node or value to the callback.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model.helper

import org.w3c.dom.Node

internal object VastModelParser {

    fun parseAttributes(
        node: Node,
        onAttribute: (attrName: String, attrValue: String?) -> Unit
    ) {
        // A node without an attribute map returns before any callback.
        val attributes = node.attributes ?: return
        for (index in 0 until attributes.length) {
            val attrNode = attributes.item(index)
            onAttribute(attrNode.nodeName, attrNode.nodeValue)
        }
    }

    fun parseChildNodes(
        node: Node,
        onChildNode: (nodeName: String, childNode: Node) -> Unit
    ) {
        // Text and comment children are passed as well, so callbacks must ignore names they don't
        // handle.
        val childList = node.childNodes
        for (index in 0 until childList.length) {
            val childNode = childList.item(index)
            onChildNode(childNode.nodeName, childNode)
        }
    }
}
