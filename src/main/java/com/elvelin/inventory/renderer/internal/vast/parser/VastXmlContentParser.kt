/*
 * Turns VAST XML text into a VastResponse, following wrapper ad tag URIs over HTTP until a
 * response with an inline ad is found. parse moves the work to Dispatchers.Default and starts
 * parseData at depth 0. parseData builds a DOM with createDoc and returns at once if any ad is
 * inline. Otherwise it fetches each wrapper's URI in turn and recurses on the body. The first
 * nested success is given the outer response's data and returned up the chain, so the caller gets
 * the innermost response. Parse problems, HTTP IOExceptions and exhausted wrappers all come back
 * as ParseResult.Failure.
 */
package com.elvelin.inventory.renderer.internal.vast.parser

import com.elvelin.inventory.renderer.internal.vast.parser.model.VastResponse
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastWrapper
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.networking.Http
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Document

internal object VastXmlContentParser {

    sealed interface ParseResult {
        data class Success(val vastResponse: VastResponse) : ParseResult
        data class Failure(val message: String) : ParseResult
    }

    /**
     * parseData fails only when depth is above this value, so depths 0 through 5 are parsed: the
     * caller's document plus at most five fetched bodies.
     */
    private const val MAX_VAST_LEVELS = 5

    suspend fun parse(vastXmlContent: String): ParseResult =
        withContext(Dispatchers.Default) {
            parseData(vastXmlContent, 0)
        }

    private suspend fun parseData(vastXmlContent: String, wrapperDepth: Int): ParseResult {
        var currentDepth = wrapperDepth
        if (currentDepth > MAX_VAST_LEVELS) {
            return ParseResult.Failure("Vast wrapper max levels")
        }
        val byteArrayInputStream = ByteArrayInputStream(vastXmlContent.toByteArray(Charset.defaultCharset()))
        // A malformed document makes createDoc return null, and it is reported with the same
        // message as a well-formed document that lacks a VAST element.
        val doc: Document = createDoc(byteArrayInputStream) ?: return ParseResult.Failure("Vast content missing VAST tag")
        if (doc.getElementsByTagName("VAST").length <= 0) return ParseResult.Failure("Vast content missing VAST tag")

        // Only the first VAST element is read; the length check above guarantees it exists.
        val node = doc.getElementsByTagName("VAST").item(0)!!
        val vastResponse = VastResponse(node)
        // One inline ad anywhere in the response is enough, and any wrappers beside it are then
        // not followed.
        if (isInlineAdPresent(vastResponse)) {
            return ParseResult.Success(vastResponse)
        }

        val wrappers: List<VastWrapper> = getWrappers(vastResponse)
        if (wrappers.isEmpty()) return ParseResult.Failure("No ad present")
        // Wrappers are tried in document order, and a wrapper without a URI is skipped. A nested
        // failure or a null body moves on to the next wrapper, but an IOException ends the whole
        // parse.
        for (wrapper in wrappers) {
            val uri = wrapper.vastAdTagUri ?: continue
            val wrapperResponse = try {
                Http.makeGetRequest(uri, null)
            } catch (e: IOException) {
                log(msg = "Wrapper http error", e)
                return ParseResult.Failure("Wrapper http error")
            }
            // Depth is raised only when a body arrives. With three wrappers at depth 0, if the
            // first body fails to parse, the second body is parsed at depth 2.
            wrapperResponse.response?.let { content ->
                // The depth keeps growing across sibling wrappers, not only nested ones
                when (val result = parseData(content, ++currentDepth)) {
                    is ParseResult.Success -> {
                        // This repeats at every level while the recursion unwinds, so each outer
                        // response is appended in turn, innermost first.
                        result.vastResponse.appendDataFromOtherVastResponse(vastResponse)
                        return ParseResult.Success(result.vastResponse)
                    }

                    else -> {}
                }
            }
        }
        return ParseResult.Failure("No ad present")
    }

    /**
     * Any exception during setup or parsing is logged at error level and yields null rather than
     * being thrown.
     */
    private fun createDoc(inputStream: InputStream): Document? {
        var document: Document? = null
        log("createDoc")
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities and DTDs from being resolved and bound entity expansion;
            // parsers without these features are left as they are
            runCatching { factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true) }
            runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            runCatching { factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
            runCatching { factory.isXIncludeAware = false }
            runCatching { factory.isExpandEntityReferences = false }
            // Comments are left out of the tree, so no lookup reads a comment as text or a URL.
            factory.isIgnoringComments = true
            document = factory.newDocumentBuilder().parse(inputStream)
            // normalize merges adjacent text nodes, so each element's text is read as a single
            // node.
            document.documentElement.normalize()
            log("createDoc - created successfully")
        } catch (exception: java.lang.Exception) {
            logE(exception.message ?: "", exception)
        }
        return document
    }

    /**
     * Ads without a wrapper are skipped, and document order is kept, which sets the order in which
     * parseData tries the wrappers.
     */
    private fun getWrappers(vastResponse: VastResponse): List<VastWrapper> {
        val vastWrappers = mutableListOf<VastWrapper>()
        for (ad in vastResponse.ads) {
            vastWrappers.add(ad.vastWrapper ?: continue)
        }
        return vastWrappers
    }

    private fun isInlineAdPresent(vastResponse: VastResponse): Boolean {
        for (ad in vastResponse.ads) {
            if (ad.vastInline != null) return true
        }
        return false
    }

    private fun log(msg: String, throwable: Throwable? = null) {
        RLog.d(RLog.Tag.VAST, "[VastXmlContentParser] $msg", throwable)
    }

    private fun logE(msg: String, throwable: Throwable?) {
        RLog.e(RLog.Tag.VAST, "[VastXmlContentParser] $msg", throwable)
    }
}
