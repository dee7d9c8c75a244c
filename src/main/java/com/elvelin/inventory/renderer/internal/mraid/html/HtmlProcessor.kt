package com.elvelin.inventory.renderer.internal.mraid.html

/**
 * Utility for preparing ad markup (HTML) for rendering in MRAID-compatible WebViews.
 *
 * Injects required scripts, styles, and structure based on the markup and configuration:
 *
 * - Ensures `<html>` wrapper is added only if missing.
 * - Always injects `mraid.js` if not already present.
 * - Conditionally injects `omsdk_v1.js` for OMSDK viewability tracking.
 * - Adds responsive meta viewport and base layout styles.
 */
object HtmlProcessor {

    fun prepareMraidHtml(html: String, includeOm: Boolean): String {
        val result = StringBuilder()

        // The check is a literal substring match, so markup opening with "<html lang=..." or
        // "<HTML>" counts as missing and gets a second wrapper.
        val hasHtml = html.contains("<html>")
        val hasMraid = html.contains("mraid.js")

        if (!hasHtml) result.append("<html>")
        // Scripts and meta are written before the creative markup so mraid.js is loaded before any
        // creative script runs.
        if (!hasMraid) result.append("""<script src="mraid.js"></script>""")
        if (includeOm) result.append("""<script src="omsdk_v1.js"></script>""")

        result.append(
            """<meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no"><style> body { margin: 0;padding: 0; } </style>""",
        )

        result.append(html)

        if (!hasHtml) result.append("</html>")

        return result.toString()
    }
}
