package com.elvelin.felis.core.info

/**
 * Container for WebView information.
 */
internal data class WebViewInfo(
	val packageName: String,
	val version: String
)
