/*
 * Extracts Open Measurement verification entries from VAST DOM nodes and turns them into
 * verification script resources. parseAdVerificationsExtension picks the node path by VAST
 * version. Below 4.1 it walks Extensions, Extension, AdVerifications and then Verification; from
 * 4.1 on it goes from AdVerifications straight to Verification. Each Verification supplies a
 * vendor attribute, a JavaScriptResource URL and a VerificationParameters string, each text taken
 * from the first non-blank character-data child. getVerificationScripts then maps those parameter
 * sets to resources. The private NodeList helpers give iteration, first-match and filtering over
 * DOM lists.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.elvelin.inventory.renderer.utils.logger.RLog
import com.iab.omid.library.aurion11.adsession.VerificationScriptResource
import java.net.URL
import org.w3c.dom.CharacterData
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Threshold for the version switch: 4.0 takes the Extensions path, while 4.1 and higher take the
 * direct AdVerifications path.
 */
private const val VAST_NEW_VERIFICATION_VERSION = 4.1

private inline fun NodeList.forEach(item: (node: Node) -> Unit) {
    for (index in 0 until length) {
        val node = this.item(index)
        item(node)
    }
}

/**
 * Returns the first node the predicate accepts, or null when none match, including for an empty
 * list.
 */
private inline fun NodeList.firstOrNull(predicate: (Node) -> Boolean): Node? {
    for (index in 0 until length) {
        if (predicate(this.item(index))) {
            return this.item(index)
        }
    }
    return null
}

/**
 * Unlike forEach and firstOrNull, this skips null items before the predicate sees them.
 */
private inline fun NodeList.filter(predicate: (Node) -> Boolean): List<Node> {
    val result = mutableListOf<Node>()
    for (index in 0 until length) {
        val node = this.item(index)

        if (node != null && predicate(node)) {
            result.add(node)
        }
    }
    return result
}

internal fun parseAdVerificationsExtension(inLineExtensions: List<Node>?, version: Double): List<OMVerificationParameters> {
    // Before VAST 4.1 the verifications are carried inside Extensions/Extension nodes
    return if (version < VAST_NEW_VERIFICATION_VERSION) {
        // The nested flatMaps stay lazy until toList. A null input list becomes an empty result
        // through orEmpty.
        inLineExtensions?.asSequence()
                ?.filter { it.nodeName == "Extensions" }
                ?.flatMap { it.childNodes.filter { child -> child.nodeName == "Extension" } }
                ?.flatMap { it.childNodes.filter { child -> child.nodeName == "AdVerifications" } }
                ?.flatMap { it.childNodes.filter { child -> child.nodeName == "Verification" } }
                ?.toList()
                ?.mapNotNull { getVerificationParameters(it) }
                .orEmpty()
    } else {
        inLineExtensions?.filter { it.nodeName == "AdVerifications" }
                ?.flatMap { it.childNodes.filter { child -> child.nodeName == "Verification" } }
                ?.mapNotNull {
                    // In this branch an entry whose JavaScriptResource is missing or not a valid
                    // URL is dropped whole, though vendor and parameters may still be null.
                    OMVerificationParameters(
                            vendor = it.attributes?.getNamedItem("vendor")?.nodeValue,
                            paramsVal = it.childNodes
                                    .firstOrNull { child -> child.nodeName == "VerificationParameters" }
                                    ?.let { node -> node.getNodeValue() },
                            vendorUrl = it.childNodes
                                    .firstOrNull { child -> child.nodeName == "JavaScriptResource" }
                                    ?.let { node -> node.getNodeValue() }
                                    ?.let { url ->
                                        runCatching { URL(url) }
                                                .onFailure { error -> RLog.e(RLog.Tag.OM, "[OpenMeasurement] Failed to create an URL.", error) }
                                                .getOrNull()
                                    }
                                    ?: return@mapNotNull null
                    )
                }
                .orEmpty()
    }
}

/**
 * An entry with vendor, URL and parameters all set gets a parameterised resource. A URL alone
 * gives one without parameters, and no URL drops the entry. For example, a vendor with null
 * parameters still yields a without-parameters resource.
 */
internal fun List<OMVerificationParameters>.getVerificationScripts(): List<VerificationScriptResource> =
        this.mapNotNull {
            when {
                it.vendor != null && it.vendorUrl != null && it.paramsVal != null ->
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            it.vendor,
                            it.vendorUrl,
                            it.paramsVal
                    )
                it.vendorUrl != null -> VerificationScriptResource.createVerificationScriptResourceWithoutParameters(it.vendorUrl)
                else -> null
            }
        }

/**
 * Unlike the 4.1 branch, this keeps entries whose URL is missing or malformed, leaving vendorUrl
 * null. With repeated children, the last VerificationParameters wins, even when its text is null.
 */
private fun getVerificationParameters(node: Node?): OMVerificationParameters? {
    if (node == null || node.nodeName != "Verification") return null

    var vendor: String? = null
    var vendorUrl: URL? = null
    var paramsVal: String? = null

    node.attributes?.getNamedItem("vendor")?.let { vendor = it.nodeValue }

    node.childNodes!!.forEach {
        if (it.nodeName == "JavaScriptResource") {
            // A failed parse, including null text, is logged and keeps any URL set by an earlier
            // JavaScriptResource child.
            runCatching {
                vendorUrl = URL(it.getNodeValue())
            }.onFailure {
                RLog.e(RLog.Tag.OM, "[OpenMeasurement] Failed to create an URL.", it)
            }
        }
        if (it.nodeName == "VerificationParameters") {
            paramsVal = it.getNodeValue()
        }
    }

    return OMVerificationParameters(
            vendor = vendor,
            vendorUrl = vendorUrl,
            paramsVal = paramsVal
    )
}

/**
 * Child elements are skipped because they are not CharacterData, so nested markup yields nothing.
 */
private fun Node.getNodeValue(): String? {
    childNodes?.forEach {
        val value = it.getCdataContentFromNode()
        if (value != null) return value
    }
    return null
}

private fun Node.getCdataContentFromNode(): String? {
    // A node that isn't CharacterData gives null content, counted as length 0. So it returns null,
    // just as whitespace-only data does.
    val content = (this as? CharacterData)?.data?.trim()
    if ((content?.length ?: 0) > 0) return content
    return null
}
