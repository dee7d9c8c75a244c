/*
 * Gives subclasses a fixed parsing order: parse sends each attribute to
 * mapAttributeNodeValueToObjectValue, then sends each child node to onChildNode. The subclasses
 * supply only those two hooks.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import org.w3c.dom.Node

internal abstract class VastModel {
    /**
     * Attributes come first, so the child handlers can already see the attribute values.
     */
    fun parse(node: Node) {
        parseAttributes(node)
        parseChildNodes(node)
    }

    private fun parseAttributes(node: Node) {
        val attributes = node.attributes

        // For nodes that are not elements, attributes is null and this step is skipped.
        attributes?.length?.let { length ->
            (0 until length).forEach { index ->
                val attribute = attributes.item(index)
                val attributeName = attribute.nodeName
                val attributeValue = attribute.nodeValue
                mapAttributeNodeValueToObjectValue(attributeName, attributeValue)
            }
        }
    }

    /**
     * Every DOM child is passed on, text and comment nodes included (named "#text", "#comment"),
     * so onChildNode has to ignore names it does not know.
     */
    open fun parseChildNodes(node: Node) {
        node.childNodes.let { childNodes ->
            val length = childNodes.length

            (0 until length).forEach { index ->
                val childNode = childNodes.item(index)
                val childNodeName = childNode.nodeName
                onChildNode(childNodeName, childNode)
            }
        }
    }

    abstract fun mapAttributeNodeValueToObjectValue(attributeName: String, attributeValue: String?)

    abstract fun onChildNode(childNodeName: String, childNode: Node)
}
