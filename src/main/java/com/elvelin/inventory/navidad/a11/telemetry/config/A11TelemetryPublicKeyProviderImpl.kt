/*
 * Reads telemetry key settings from the current remote config value on every call. A missing
 * config, a missing field or a blank string yields null.
 */
package com.elvelin.inventory.navidad.a11.telemetry.config

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.nimbusds.jose.util.Base64
import javax.inject.Inject

class A11TelemetryPublicKeyProviderImpl
    @Inject
    constructor(
        private val configService: A11ConfigService,
    ) : A11TelemetryPublicKeyProvider {
        override fun configuredPem(): String? =
            configService.a11Config.value
                ?.telemetryConfig
                ?.publicKey
                ?.takeIf { publicKey -> publicKey.isNotBlank() }
                ?.let { encodedPem ->
                    val base64 = Base64.from(encodedPem)
                    // The config field holds the PEM text itself Base64-encoded, so it is decoded
                    // to bytes and read back as UTF-8 PEM text.
                    String(base64.decode(), Charsets.UTF_8)
                }

        // This is returned whether or not a PEM is configured; NimbusJweEncryptor decides whether
        // to use it.
        override fun configuredKeyId(): String? =
            configService.a11Config.value
                ?.telemetryConfig
                ?.publicKeyId
                ?.takeIf { keyId -> keyId.isNotBlank() }
    }
