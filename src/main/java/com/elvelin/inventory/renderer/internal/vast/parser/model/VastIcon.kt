/*
 * Parses an Icon element from a DOM node: its size, position, timing and framework attributes kept
 * as raw strings, plus the static or HTML resource, click-through link and click and view tracking
 * links from its children. The constructor reads attributes first, then hands each child to
 * onChildNode, which recurses into IconClicks so its click-through and click-tracking children are
 * read as if they were direct children.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

class VastIcon(node: Node) {
  /**
   * Attribute values are stored as written, with no parsing of numbers or time formats; an absent
   * attribute leaves its field null.
   */
  var duration: String? = null
    private set

  var xPosition: String? = null
    private set

  var height: String? = null
    private set

  var offset: String? = null
    private set

  var apiFramework: String? = null
    private set

  var program: String? = null
    private set

  var pxRatio: String? = null
    private set

  var width: String? = null
    private set

  var yPosition: String? = null
    private set

  var staticResource: String? = null
    private set

  var htmlResource: String? = null
    private set

  var iconClickThroughUrl: String? = null
    private set

  private val _iconClickTrackingUrls = mutableListOf<String>()
  val iconClickTrackingUrls: List<String> = _iconClickTrackingUrls

  private val _iconViewTrackingUrls = mutableListOf<String>()
  val iconViewTrackingUrls: List<String> = _iconViewTrackingUrls

  init {
    node.parseAttributes { name, value ->
      when (name) {
        "duration" -> duration = value
        "xPosition" -> xPosition = value
        "height" -> height = value
        "offset" -> offset = value
        "apiFramework" -> apiFramework = value
        "program" -> program = value
        "pxratio" -> pxRatio = value
        "width" -> width = value
        "yPosition" -> yPosition = value
      }
    }

    node.parseChildNodes(::onChildNode)
  }

  /**
   * Only the two tracking lists are merged, appended after this icon's own with duplicates kept;
   * resources, click-through and attributes are left as they are.
   */
  fun appendDataFromOtherVastIcon(icon: VastIcon) {
    _iconViewTrackingUrls += icon._iconViewTrackingUrls
    _iconClickTrackingUrls += icon._iconClickTrackingUrls
  }

  internal fun onChildNode(childNodeName: String, childNode: Node) {
    when (childNodeName) {
      "IconClickTracking" -> {
        val content = childNode.getTextContentOrNull()
        // A child whose text comes back null adds nothing, so both lists hold only non-null
        // strings.
        content?.let { _iconClickTrackingUrls.add(content) }
      }
      "IconViewTracking" -> {
        val content = childNode.getTextContentOrNull()
        content?.let { _iconViewTrackingUrls.add(content) }
      }
      "StaticResource" -> {
        staticResource = childNode.getTextContentOrNull()
      }
      "IconClicks" -> {
        childNode.parseChildNodes(::onChildNode)
      }
      "IconClickThrough" -> {
        iconClickThroughUrl = childNode.getTextContentOrNull()
      }
      "HTMLResource" -> {
        htmlResource = childNode.getTextContentOrNull()
      }
    }
  }
}
