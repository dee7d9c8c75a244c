/*
 * Holds the bundled public key in PEM form. NimbusJweEncryptor uses it whenever config supplies no
 * key or a key that fails to parse.
 */
package com.elvelin.inventory.navidad.a11.telemetry.crypto

/**
 * Public key material used to encrypt telemetry payloads client-side.
 */
object TelemetryPublicKey {
    /**
     * This key is always paired with the "default" key id, and its armor lines are stripped before
     * decoding.
     */
    const val PEM: String =
        """-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtR2oznAcsmGvdHbC2N8+
Wcp8ANOx4ku4XDcv1B3etZFIo0HBOulKMC8jKzuR1Z/K8U87e/uVrHvUI5cWU9AG
e3EImts5pw59EdsKFkW9DsNxLtG0v07kxxeurvWMRXf5O3zpAwvcTaI2/JVL5vBt
cXjLm4hIs7v9vMkT+F2GRKkultHIL6SbDRexum1jOevn93TIrPRYgBAzw1yQjMbb
fCyznaF25i6zhG6f57SaNki6h74Q3e1HrbLkrTiXPL+rCNv6lEKSs/76RV44Vvhl
6+LS9eGfnzAX/PsnBdbjGpYmHmmWVqjUhWdV5HHUxlj/W4ywXy0Kard9rNIL5p10
pwIDAQAB
-----END PUBLIC KEY-----"""
}
