/*
 * Sorts ad response markup into VAST, MRAID, HTML or UNKNOWN, and attaches a confidence and the
 * reasons behind it. detect strips a leading BOM and tries to parse the text as XML to learn its
 * root element name. It then checks for a VAST root, then scores MRAID indicators, then falls back
 * to an HTML tag heuristic; the first check that gives a result wins. Blank input returns
 * UNKNOWN/LOW at once. The object holds no mutable state, and isVast and isLikelyMraid each run a
 * full detect of their own.
 */
package com.elvelin.inventory.renderer.utils

import com.elvelin.inventory.renderer.utils.logger.RLog
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.xml.sax.SAXException

/**
 * Detects whether response content is VAST, MRAID, or plain HTML.
 *
 * Classification order:
 * 1. VAST detection (XML root `<VAST>`)
 * 2. MRAID detection (mraid API usage and event names)
 * 3. HTML fallback
 *
 * This implementation is best-effort and rule-based.
 */
internal object AdFormatDetector {
    fun detect(content: String): AdMarkupDetection {
        logV("detect content=${content.take(100)}")

        // isBlank is also true for input that is only whitespace, so such input never reaches the
        // parser.
        if (content.isBlank()) {
            return AdMarkupDetection(
                kind = AdMarkupKind.UNKNOWN,
                confidence = DetectionConfidence.LOW,
                reasons = listOf("Content is blank")
            ).apply { logI(this.toString()) }
        }

        val normalized = content.stripBom()
        // This is null whenever XML parsing fails, which is common for HTML that is not
        // well-formed XML.
        val rootTagName = normalized.tryParseRootTagName()
        logV("rootTag=$rootTagName")

        // A VAST root returns HIGH before any MRAID scoring takes place.
        detectVast(rootTag = rootTagName)?.let {
            return it.apply { logI(this.toString()) }
        }

        detectMraid(content = normalized, rootTag = rootTagName)?.let {
            return it.apply { logI(this.toString()) }
        }

        // Only reached when MRAID scoring stayed below 4 (or a VAST root made it bail out);
        // HTML-looking content then gets MEDIUM confidence.
        if (normalized.looksLikeHtml()) {
            return AdMarkupDetection(
                kind = AdMarkupKind.HTML,
                confidence = DetectionConfidence.MEDIUM,
                reasons = listOf("Detected HTML-like markup")
            ).apply { logI(this.toString()) }
        }

        return AdMarkupDetection(
            kind = AdMarkupKind.UNKNOWN,
            confidence = DetectionConfidence.LOW,
            reasons = listOf("No reliable VAST or MRAID indicators found")
        ).apply { logI(this.toString()) }
    }

    fun isVast(content: String): Boolean = detect(content).kind == AdMarkupKind.VAST

    fun isLikelyMraid(content: String): Boolean {
        val detection = detect(content)
        // detectMraid only ever produces HIGH or MEDIUM, so with the code shown this amounts to a
        // check on kind alone.
        return detection.kind == AdMarkupKind.MRAID && detection.confidence != DetectionConfidence.LOW
    }

    private fun detectVast(rootTag: String?): AdMarkupDetection? {
        // Kotlin's nullable String.equals returns false for a null rootTag, so failed parses fall
        // through to return null.
        if (rootTag.equals("VAST", ignoreCase = true)) {
            return AdMarkupDetection(
                kind = AdMarkupKind.VAST,
                confidence = DetectionConfidence.HIGH,
                reasons = listOf("XML root tag is <VAST>")
            )
        }

        return null
    }

    private fun detectMraid(content: String, rootTag: String?): AdMarkupDetection? {
        // Lowercasing lets the lowercase needles below match any casing; for example
        // "mraid.getState(" matches "mraid.getstate(".
        val text = content.lowercase(Locale.ROOT)
        var score = 0
        val reasons = mutableListOf<String>()

        // These are plain substring matches with no word boundaries, so a hit in a comment or
        // string literal counts too.
        val mraidApiCalls = listOf(
            "mraid.getstate(",
            "mraid.getversion(",
            "mraid.isviewable(",
            "mraid.getplacementtype(",
            "mraid.open(",
            "mraid.close(",
            "mraid.expand(",
            "mraid.resize(",
            "mraid.playvideo(",
            "mraid.storepicture(",
            "mraid.usecustomclose(",
            "mraid.createcalendarevent(",
            "mraid.supports(",
            "mraid.addeventlistener(",
            "mraid.removeeventlistener("
        ).filter(text::contains)

        logV("strongApiCalls=$mraidApiCalls")

        val eventNames = listOf(
            "mraid.error",
            "mraid.ready",
            "mraid.sizechange",
            "mraid.statechange",
            "mraid.viewablechange"
        ).filter(text::contains)

        logV("eventNames=$eventNames")

        if (text.contains("mraid.js")) {
            score += 4
            reasons += "Contains mraid.js"
        }

        if (mraidApiCalls.isNotEmpty()) {
            // API calls add 3 plus up to 3 more: one call adds 4, two add 5, and five add 6.
            score += 3 + mraidApiCalls.size.coerceAtMost(3)
            reasons += "Contains MRAID API calls: ${mraidApiCalls.take(5).joinToString()}"
        }

        if (eventNames.isNotEmpty()) {
            score += 1
            reasons += "Contains MRAID event names: ${eventNames.take(5).joinToString()}"
        }

        // Any "mraid." text inside HTML-like content counts here, and that includes the "mraid.js"
        // script name itself.
        if (text.contains("window.mraid") || (text.contains("mraid.") && content.looksLikeHtml())) {
            score += 1
            reasons += "Contains mraid object reference"
        }

        if (content.looksLikeHtml()) {
            score += 1
            reasons += "Content looks like HTML"
        }

        // A VAST root ends MRAID scoring entirely, while any other non-HTML XML root costs 2
        // points.
        if (rootTag != null && !rootTag.equals("html", ignoreCase = true)) {
            if (rootTag.equals("VAST", ignoreCase = true)) {
                return null
            }

            score -= 2
            reasons += "Parsed as XML with non-HTML root <$rootTag>"
        }

        // Example: an HTML page that loads mraid.js and calls mraid.getState( scores 4 + 4 + 1 + 1
        // = 10, which is HIGH. The same page without the call scores 4 + 1 + 1 = 6, which is
        // MEDIUM.
        return when {
            score >= 7 -> {
                AdMarkupDetection(
                    kind = AdMarkupKind.MRAID,
                    confidence = DetectionConfidence.HIGH,
                    reasons = reasons
                )
            }

            score >= 4 -> {
                AdMarkupDetection(
                    kind = AdMarkupKind.MRAID,
                    confidence = DetectionConfidence.MEDIUM,
                    reasons = reasons
                )
            }

            else -> null
        }
    }

    private fun String.looksLikeHtml(): Boolean {
        val trimmed = trimStart()

        // A leading doctype is accepted immediately; otherwise, finding any of the listed opening
        // tags anywhere in the text is enough.
        if (trimmed.startsWith("<!doctype html", ignoreCase = true)) {
            return true
        }

        val lower = trimmed.lowercase(Locale.ROOT)
        return lower.contains("<html")
            || lower.contains("<head")
            || lower.contains("<body")
            || lower.contains("<script")
            || lower.contains("<meta")
            || lower.contains("<div")
            || lower.contains("<style")
            || lower.contains("<a ")
            || lower.contains("<!doctype html")
    }

    private fun String.tryParseRootTagName(): String? {
        val document = createDoc(this)
        logV("document=$document")
        // With namespace awareness on, tagName is the qualified name as written, prefix included
        // if there is one.
        return document?.documentElement?.tagName
    }

    /**
     * Any parse failure is logged at verbose level and gives null, so callers treat it as "not
     * XML".
     */
    private fun createDoc(content: String): Document? {
        var returnDocument: Document? = null

        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            documentBuilderFactory.isNamespaceAware = true

            // Keep external entities and DTDs from being resolved; unsupported features are ignored
            runCatching { documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            runCatching { documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }

            // Leading whitespace is trimmed because an XML declaration must come first in the
            // document. The text is then encoded as UTF-8 bytes for the parser.
            val document = documentBuilderFactory.newDocumentBuilder().parse(
                content.stripBom().trimStart().byteInputStream(StandardCharsets.UTF_8)
            )

            // normalize merges adjacent text nodes and has no effect on the root tag name read
            // afterwards.
            document.documentElement?.normalize()
            returnDocument = document
        } catch (e: SAXException) {
            logV("Could not create document due to ${e.stackTraceToString()}", e)
        } catch (e: IOException) {
            logV("Could not create document due to ${e.stackTraceToString()}", e)
        } catch (e: Exception) {
            logV("Could not create document due to ${e.stackTraceToString()}", e)
        }

        return returnDocument
    }

    private fun String.stripBom(): String {
        // Only one leading U+FEFF is removed; any later ones stay in place.
        return if (isNotEmpty() && this[0] == '\uFEFF') substring(1) else this
    }

    // ---------------------------------------------------------------
    //  Logger.
    // ---------------------------------------------------------------

    private fun logV(msg: String, err: Throwable? = null) {
        RLog.v(RLog.Tag.FORMAT, "[AdFormatDetector] $msg", err)
    }

    private fun logI(msg: String) {
        RLog.i(RLog.Tag.FORMAT, "[AdFormatDetector] $msg")
    }
}
