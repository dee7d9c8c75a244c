/*
 * Holds the process-wide host list that ServiceDiscoveryImpl iterates. setUrls replaces the whole
 * list with the accepted entries and reports which entries were dropped.
 */
package com.elvelin.felis.core.networking.servicediscovery

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object HostProvider {
    private var _hostUrls: List<String> = emptyList()

    val hostUrls: List<String>
        get() = _hostUrls

    data class SetUrlsResult(
        val accepted: List<String>,
        val rejected: List<String>,
    )

    fun setUrls(urls: List<String>): SetUrlsResult {
        val accepted = mutableListOf<String>()
        val rejected = mutableListOf<String>()

        for (url in urls) {
            val trimmed = url.trim()
            val parsed = trimmed.toHttpUrlOrNull()

            if (parsed == null || parsed.scheme != "https" || parsed.host.isBlank()) {
                rejected += url
            } else {
                accepted += "${parsed.scheme}://${parsed.host}"
            }
        }

        _hostUrls = accepted
        return SetUrlsResult(accepted, rejected)
    }
}
