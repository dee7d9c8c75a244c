/*
 * Builds one Ad element from a DOM node, keeping its id attribute and its InLine or Wrapper child
 * as parsed models; wrapper data from another ad can then be folded into the inline part.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

internal class VastAd(node: Node) {
  var adId: String? = null
    private set

  var vastInline: VastInline? = null
    private set

  var vastWrapper: VastWrapper? = null
    private set

  init {
    node.parseAttributes { name, value -> if (name == "id") adId = value }

    // If several InLine or Wrapper children appear, the last one of each kind wins; any other
    // child is ignored.
    node.parseChildNodes { nodeName, childNode ->
      when (nodeName) {
        "InLine" -> vastInline = VastInline(childNode)
        "Wrapper" -> vastWrapper = VastWrapper(childNode)
        else -> {
          // no-op
        }
      }
    }
  }

  fun appendDataFromOtherVastAd(other: VastAd) {
    // Only the other ad's wrapper is used, and nothing happens when this ad has no inline part or
    // the other ad has no wrapper.
    other.vastWrapper?.let { vastWrapper -> vastInline?.appendDataFromVastWrapper(vastWrapper) }
  }
}
