/*
 * Turns telemetry JSON into a compact JWE using RSA-OAEP-256 key wrapping and A256GCM content
 * encryption. Each encrypt call asks the key provider for the current PEM and key id, falling back
 * to the bundled key and the "default" id. It reuses the cached encrypter and header while those
 * requested values stay the same. A configured key that fails to parse is logged and replaced by
 * the bundled key.
 */
package com.elvelin.inventory.navidad.a11.telemetry.crypto

import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider
import com.elvelin.inventory.navidad.a11.telemetry.logger.internalTelemetry
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.util.Base64
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.inject.Inject
import timber.log.Timber

/**
 * Nimbus-based JWE encryptor that uses RSA-OAEP-256 and A256GCM with a configured public key,
 * falling back to the bundled one.
 */
class NimbusJweEncryptor
    @Inject
    constructor(
        private val keyProvider: A11TelemetryPublicKeyProvider,
    ) : JweEncryptor {
        // Volatile so that every thread sees the latest material. Calls that race may each
        // rebuild, and the last write stays.
        @Volatile
        private var cached: KeyMaterial? = null

        override fun encrypt(json: String): String {
            val material = resolveMaterial()
            val payload = Payload(json)
            val jweObject = JWEObject(material.header, payload)
            jweObject.encrypt(material.encrypter)
            return jweObject.serialize()
        }

        /**
         * Rebuild cached material when config-provided values change.
         */
        private fun resolveMaterial(): KeyMaterial {
            val configuredPem = keyProvider.configuredPem()
            val pem = configuredPem ?: TelemetryPublicKey.PEM
            // A configured key id only applies together with a configured PEM
            val kid = keyProvider.configuredKeyId()?.takeIf { configuredPem != null } ?: DEFAULT_KID
            // Read once into a local so that the check and the return use the same snapshot.
            val current = cached
            if (current != null && current.requestedPem == pem && current.requestedKid == kid) {
                return current
            }
            val rebuilt =
                runCatching { buildMaterial(pem, kid) }
                    .getOrElse {
                        Timber
                            .internalTelemetry
                            .e(it, "Invalid telemetry public key from config; using bundled key")
                        // If the bundled key itself fails to parse, the exception leaves encrypt.
                        buildMaterial(TelemetryPublicKey.PEM, DEFAULT_KID)
                    }
            // The copy records the requested pem and kid rather than the fallback ones, so the
            // cache matches the next call's inputs. A bad configured key is then not parsed and
            // logged again on every call, only after config changes to a different value.
            val updated =
                rebuilt.copy(
                    requestedPem = pem,
                    requestedKid = kid,
                )
            cached = updated
            return updated
        }

        /**
         * Build encryption material for a given PEM and key id.
         */
        private fun buildMaterial(
            pem: String,
            kid: String,
        ): KeyMaterial {
            val publicKey = parsePublicKey(pem)
            val algorithm = JWEAlgorithm.RSA_OAEP_256
            val method = EncryptionMethod.A256GCM
            val header =
                JWEHeader
                    .Builder(algorithm, method)
                    .keyID(kid)
                    .build()
            // resolveMaterial overwrites these two fields with its copy.
            return KeyMaterial(
                requestedPem = pem,
                requestedKid = kid,
                encrypter = RSAEncrypter(publicKey),
                header = header,
            )
        }

        /**
         * Parse an RSA public key from a PEM string or Base64.
         */
        private fun parsePublicKey(pem: String): RSAPublicKey {
            // Removing the armor lines and all whitespace lets bare Base64 and full PEM text both
            // work; the bundled PEM reduces to one unbroken Base64 string.
            val base64 =
                pem
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace("\\s".toRegex(), "")
            val keyBytes = Base64.from(base64).decode()
            val keySpec = X509EncodedKeySpec(keyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            // Bytes that are not an X.509-encoded RSA key make generatePublic throw, which
            // resolveMaterial catches.
            return keyFactory.generatePublic(keySpec) as RSAPublicKey
        }

        companion object {
            private const val DEFAULT_KID = "default"
        }

        // requestedPem and requestedKid act as the cache key; encrypter and header are reused
        // across encrypt calls.
        private data class KeyMaterial(
            val requestedPem: String,
            val requestedKid: String,
            val encrypter: RSAEncrypter,
            val header: JWEHeader,
        )
    }
