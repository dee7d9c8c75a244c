package com.elvelin.felis.core.info

/**
 * Container for WebView information.
 */
data class WebViewInfo(
	val packageName: String,
	val version: String
)
