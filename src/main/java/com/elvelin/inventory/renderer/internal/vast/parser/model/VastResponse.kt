/*
 * Models the root VAST node by reading its version attribute and turning each Ad child into a
 * VastAd. The error list starts empty here and is filled only by appendDataFromOtherVastResponse,
 * which also pairs this response's ads with another response's ads by position.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser.parseChildNodes
import com.elvelin.inventory.renderer.utils.logger.RLog
import org.w3c.dom.Node

internal class VastResponse(node: Node) {
    private val _ads = mutableListOf<VastAd>()
    val ads: List<VastAd> = _ads
    private val _errorUrls = mutableListOf<String>()
    val errorUrls: List<String> = _errorUrls

    private var _version: String? = null
    /**
     * Converted on every read: "4.2" gives 4.2, an absent attribute gives null with no log, and a
     * non-numeric value logs a message and gives null.
     */
    val version: Double?
        get() = try {
          _version?.toDouble()
        } catch (e: Exception) {
          RLog.d(RLog.Tag.VAST, "[VastResponse] Version parsing failed")
          null
        }

    init {
        parseAttributes(node = node) { attributeName, attributeValue ->
            when (attributeName) {
                "version" -> _version = attributeValue
            }
        }
        parseChildNodes(node) { childNodeName, childNode ->
            if (childNodeName == "Ad") _ads.add(VastAd(childNode))
        }
    }

    /**
     * Errors are always merged. If the other response has ads and the counts differ, only this
     * response's first ad is kept, so the indices stay within other._ads. For example, 3 ads here
     * and 2 there leaves ad 0 merged with other's ad 0. Equal counts merge pair by pair, and an
     * empty list here merges nothing.
     */
    fun appendDataFromOtherVastResponse(other: VastResponse) {
        _errorUrls.addAll(other._errorUrls)

        if (other._ads.isEmpty()) {
            return
        }

        if (other._ads.count() != _ads.count() && _ads.isNotEmpty()) {
            val ad = _ads.first()
            _ads.clear()
            _ads.add(ad)
        }

        _ads.indices.forEach { idx ->
            _ads[idx].appendDataFromOtherVastAd(other._ads[idx])
        }
    }
}
