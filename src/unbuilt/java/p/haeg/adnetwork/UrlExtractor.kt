/*
 * Collects URLs from an ad wrapper and adds them to the web view ad's request data. Both sources
 * may be null, and each method returns an empty set when its input is null or blank.
 */
package p.haeg.adnetwork

internal class UrlExtractor<T>(
    val metaDataBridge: AdWrapper2?,
    val nativeMonitorActions: WebViewAd<T>?
) {

    fun extractExcludedUrls(): Set<String> = ActionRunner.runAction {
        val html = metaDataBridge?.getHtml()
        if (html.isNullOrBlank()) return@runAction emptySet()

        // Excluded URLs are picked out of the HTML using the configured schema pattern.
        val excludedUrls = JsResponses.excludeUrlsFromHtml(
            html,
            ConfigManager.getInstance().getSchemaPattern()
        )

        nativeMonitorActions?.getRequestData()
            ?.addUrls(excludedUrls)

        return@runAction excludedUrls
    }

    fun extractUrls(): Set<String> = ActionRunner.runAction {
        val urlsSource = metaDataBridge?.getUrlSource()
        if (urlsSource.isNullOrBlank()) return@runAction emptySet()

        val result = UrlUtils.extractURLs(urlsSource)

        nativeMonitorActions?.getRequestData()
            ?.addUrls(result)

        return@runAction result
    }
}
