/*
 * Reads a MediaFile element's attributes into string fields and takes its text content as the URL.
 * None of the values are converted, so bitrate, width and height remain strings.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseAttributes
import org.w3c.dom.Node

internal class VastMediaFile(node: Node) {
    var id: String? = null
        private set

    var delivery: String? = null
        private set

    var type: String? = null
        private set

    var bitrate: String? = null
        private set

    /**
     * When the attribute is absent, width reads as "0"; height below works the same way.
     */
    private var _width: String? = null
    val width: String
        get() = _width ?: "0"

    private var _height: String? = null
    val height: String
        get() = _height ?: "0"

    var url: String? = null
        private set

    init {
        // Attributes that are not listed are ignored.
        parseAttributes(node = node) { attributeName, attributeValue ->
            when (attributeName) {
                "id" -> id = attributeValue
                "delivery" -> delivery = attributeValue
                "type" -> type = attributeValue
                "bitrate" -> bitrate = attributeValue
                "width" -> _width = attributeValue
                "height" -> _height = attributeValue
            }
        }
        // The URL is read after the attributes and stays null when the text lookup gives null.
        url = node.getTextContentOrNull()
    }
}
