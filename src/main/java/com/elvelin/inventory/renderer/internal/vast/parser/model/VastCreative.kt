/*
 * Models one Creative element: its adID attribute, a linear part, a non-linear part and a list of
 * companions, all filled by onChildNode as the constructor walks the children. Data from another
 * creative is merged part by part, only into parts this creative already has.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

internal class VastCreative(node: Node) {
  var creativeId: String? = null
    private set

  var linear: VastLinear? = null
    private set

  var nonLinear: VastNonLinear? = null
    private set

  private val _companionAds = mutableListOf<VastCompanion>()
  val companionAds: List<VastCompanion> = _companionAds

  init {
    node.parseAttributes { name, value ->
      when (name) {
        "adID" -> creativeId = value
      }
    }

    node.parseChildNodes(::onChildNode)
  }

  fun appendDataFromOtherVastCreative(vastCreative: VastCreative) {
    vastCreative.linear?.let { linear?.appendDataFromOtherVastLinear(it) }
    vastCreative.nonLinear?.let { nonLinear?.appendDataFromOtherNonLinear(it) }

    // Each incoming companion is merged into every own companion: with 2 incoming and 3 own, each
    // of the 3 receives the tracking links of both.
    vastCreative._companionAds.forEach { companion: VastCompanion ->
      _companionAds.forEach { _companion: VastCompanion ->
        _companion.appendDataFromOtherVastCompanion(companion)
      }
    }
  }

  internal fun onChildNode(childNodeName: String, childNode: Node) {
    when (childNodeName) {
      "Linear" -> linear = VastLinear(childNode)
      "NonLinearAds" -> nonLinear = VastNonLinear(childNode)
      "Companion" -> _companionAds.add(VastCompanion(childNode))
      "CompanionAds" -> VastModelParser.parseChildNodes(childNode, ::onChildNode)
    }
  }
}
