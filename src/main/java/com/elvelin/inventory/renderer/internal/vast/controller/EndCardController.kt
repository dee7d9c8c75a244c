/*
 * Builds the HTML for a VAST companion end card and stores it in endCardHtml, preferring the
 * companion's HTML resource and falling back to its static image. Clicks go through a fire_click
 * script function that calls window.open, and an anchor around the resource runs that function.
 */
package com.elvelin.inventory.renderer.internal.vast.controller

import com.elvelin.inventory.renderer.internal.vast.parser.model.VastCompanion

internal class EndCardController {

    /**
     * Set only by loadEndCard, and replaced on every call; it becomes null when the companion has
     * neither resource.
     */
    var endCardHtml: String? = null
        private set

    fun loadEndCard(vastCompanion: VastCompanion) {
        // The HTML path returns null only when htmlResource is null, so an HTML resource always
        // wins over a static one.
        endCardHtml = createHtmlResourceEndCard(vastCompanion)
            ?: createStaticResourceEndCard(vastCompanion)
    }

    private fun createStaticResourceEndCard(vastCompanion: VastCompanion): String? {
        val staticResource = vastCompanion.staticResource ?: return null
        val logic = clickThroughJs(vastCompanion.companionClickThroughUrl)
        return generateHtml(
            endCardResource = """<img src="$staticResource"/>""",
            endCardClickThroughLogic = logic,
        )
    }

    private fun createHtmlResourceEndCard(vastCompanion: VastCompanion): String? {
        val htmlResource = vastCompanion.htmlResource ?: return null
        val clickThroughUrl = vastCompanion.companionClickThroughUrl
        val hasClickThroughUrl = clickThroughUrl?.isNotEmpty() == true
        // These checks are case-insensitive substring matches, so "<div>Buy</div>" with a
        // clickthrough URL gets wrapped, while anything mentioning "HREF" is returned unchanged.
        val containsHtml = htmlResource.contains("<html", ignoreCase = true)
        val containsHref = htmlResource.contains("href", ignoreCase = true)
        val containsOpenWindow = htmlResource.contains("window.open", ignoreCase = true)
        // Only wrap resources that don't already handle clicks themselves
        val shouldAddClickThrough = hasClickThroughUrl && !containsHtml && !containsHref && !containsOpenWindow

        return if (shouldAddClickThrough) {
            generateHtml(htmlResource, clickThroughJs(vastCompanion.companionClickThroughUrl))
        } else {
            htmlResource
        }
    }

    private fun clickThroughJs(clickThroughUrl: String?): String {
        // A null or empty URL yields an empty string, leaving fire_click with an empty body.
        val url = clickThroughUrl?.takeIf(String::isNotEmpty) ?: return ""
        // Backslash-escapes single quotes so the URL stays inside the single-quoted JavaScript
        // string, e.g. it's becomes it\'s.
        val safeUrl = url.replace("'", "\\'")
        return """window.open('$safeUrl', '_blank');"""
    }

    /**
     * The img rule centres the image and scales it down to fit, and trimIndent strips the shared
     * indentation.
     */
    private fun generateHtml(endCardResource: String, endCardClickThroughLogic: String = "") =
        """
            <!doctype html>
            <html>
            <head>
            <style>
                body { margin:0; }
                img { max-height:100%; max-width:100%; position:absolute; left:-100%; right:-100%; top:-100%; bottom:-100%; margin:auto; }
            </style>
            </head>
               <body>
                 <script> function fire_click() { $endCardClickThroughLogic } </script>
                 <a onclick="fire_click()"> $endCardResource </a>
               </body>
             </html>
    """.trimIndent()
}
