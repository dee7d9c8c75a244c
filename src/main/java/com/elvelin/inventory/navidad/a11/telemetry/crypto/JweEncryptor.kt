package com.elvelin.inventory.navidad.a11.telemetry.crypto

/**
 * Encrypts a JSON payload into a JWE string.
 */
interface JweEncryptor {
    /**
     * Encrypt a JSON string and return its compact JWE serialization.
     */
    fun encrypt(json: String): String
}
