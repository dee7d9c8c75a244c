/*
 * Chooses the base URL for the telemetry collector. A non-blank endpoint from the current remote
 * config wins. Otherwise the first discovered host URL is rewritten from its config host to its
 * collector host. The result is null when neither source gives a value.
 */
package com.elvelin.inventory.navidad.a11.telemetry.config

import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import javax.inject.Inject

class A11TelemetryBaseUrlResolverImpl @Inject constructor(
    private val configService: A11ConfigService,
) : A11TelemetryBaseUrlResolver {
    override fun resolve(): String? = configuredEndpoint() ?: discoveryFallback()

    private fun configuredEndpoint(): String? =
        configService.a11Config.value
            ?.telemetryConfig
            ?.endpoint
            ?.takeIf { endpoint -> endpoint.isNotBlank() }

    private fun discoveryFallback(): String? =
        HostProvider.hostUrls.firstOrNull()
            ?.takeIf { it.contains(CONFIG_HOST_PREFIX) }
            ?.replaceFirst(CONFIG_HOST_PREFIX, COLLECTOR_HOST_PREFIX)

    companion object {
        private const val COLLECTOR_HOST_PREFIX = "://ec."
        private const val CONFIG_HOST_PREFIX = "://config."
    }
}
