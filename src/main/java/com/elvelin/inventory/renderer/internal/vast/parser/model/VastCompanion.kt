/*
 * Parses a companion element from a DOM node into its size, click-through link, static or HTML
 * resource, click-tracking links and per-event tracking links. The constructor reads the height
 * and width attributes, then passes each child to onChildNode, which recurses into TrackingEvents
 * so nested Tracking elements fill the same event map. Tracking data from another companion can
 * later be appended.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.mergeFrom
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

class VastCompanion(node: Node) {
  private var _height: String? = null

  private var _width: String? = null

  var companionClickThroughUrl: String? = null
    private set

  var htmlResource: String? = null
    private set

  var staticResource: String? = null
    private set

  private val _companionClickTrackingUrls = mutableListOf<String>()
  val companionClickTrackingUrls: List<String> = _companionClickTrackingUrls

  private val _trackingEventUrls = mutableMapOf<TrackingEvent, MutableList<String>>()
  val trackingEventUrls: Map<TrackingEvent, List<String>> = _trackingEventUrls

  init {
    node.parseAttributes { name, value ->
      when (name) {
        "height" -> _height = value
        "width" -> _width = value
      }
    }

    node.parseChildNodes(::onChildNode)
  }

  /**
   * Parsed on each read from the raw attribute: missing or empty gives 0, "250" gives 250, and a
   * non-numeric value such as "250px" throws NumberFormatException.
   */
  val height: Int
    get() = _height.orEmpty().ifEmpty { "0" }.toInt()

  val width: Int
    get() = _width.orEmpty().ifEmpty { "0" }.toInt()

  /**
   * Click-tracking links are appended after this companion's own, with duplicates kept; resources,
   * size and click-through stay unchanged.
   */
  fun appendDataFromOtherVastCompanion(vastCompanion: VastCompanion) {
    _companionClickTrackingUrls += vastCompanion._companionClickTrackingUrls
    _trackingEventUrls.mergeFrom(vastCompanion._trackingEventUrls)
  }

  internal fun onChildNode(childNodeName: String, childNode: Node) {
    when (childNodeName) {
      "CompanionClickThrough" -> {
        companionClickThroughUrl = childNode.getTextContentOrNull()
      }
      "TrackingEvents" -> {
        childNode.parseChildNodes(::onChildNode)
      }
      "StaticResource" -> {
        staticResource = childNode.getTextContentOrNull()
      }
      "Tracking" -> {
        val vastTracking = VastTracking(childNode)
        // When VastTracking yields no event, the whole element is dropped.
        val event = vastTracking.event ?: return
        val urls = vastTracking.urls
        // Repeated Tracking elements for one event share a list: two "start" elements with one URL
        // each give start mapped to two URLs.
        val companionTrackingEvent = _trackingEventUrls[event]
        if (companionTrackingEvent != null) {
          companionTrackingEvent += urls
        } else {
          _trackingEventUrls[event] = urls.toMutableList()
        }
      }
      "CompanionClickTracking" -> {
        val content = childNode.getTextContentOrNull()
        content?.let { _companionClickTrackingUrls.add(content) }
      }
      "HTMLResource" -> {
        htmlResource = childNode.getTextContentOrNull()
      }
    }
  }
}
