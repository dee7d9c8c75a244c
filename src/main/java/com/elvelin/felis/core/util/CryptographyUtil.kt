/*
 * Hashes strings and byte arrays into lowercase hex digests. The SHA-1 and SHA-256 helpers log and
 * return the unhashed input when the algorithm is missing, while the MD5 helper has no fallback.
 */
package com.elvelin.felis.core.util

import com.elvelin.felis.base.utils.logger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.toSha1Hash() = try {
    val digest = MessageDigest.getInstance("SHA-1")
    // Kotlin's toByteArray encodes as UTF-8 by default.
    digest.update(toByteArray())
    convertToHexString(digest.digest())
} catch (e: NoSuchAlgorithmException) {
    logger().error("Error occurred when calculating SHA1 hash", e)
    this
}

fun String.toSha256Hash() = try {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(toByteArray())
    convertToHexString(digest.digest())
} catch (e: NoSuchAlgorithmException) {
    logger().error("Error occurred when calculating SHA256 hash", e)
    this
}

fun ByteArray.toSha1Hash() = try {
    val digest = MessageDigest.getInstance("SHA-1")
    convertToHexString(digest.digest(this))
} catch (e: NoSuchAlgorithmException) {
    logger().error("Error occurred when calculating SHA1 hash", e)
    // On failure the raw bytes are decoded as UTF-8 text instead of being hashed.
    String(this, Charsets.UTF_8)
}

fun String.toMd5() =
    MessageDigest.getInstance("MD5").digest(toByteArray())
        .joinToString("") { byte -> "%02x".format(byte) }

private fun convertToHexString(bytes: ByteArray): String {
    val stringBuilder = StringBuilder()
    for (b in bytes) {
        // Masking drops the sign, so byte -1 becomes 255 and prints as ff rather than ffffffff.
        val conv = b.toInt() and BYTE_FF
        // The also block runs before the outer append, so a single digit such as a is written as
        // 0a.
        stringBuilder.append(Integer.toHexString(conv).also { if (it.length == 1) stringBuilder.append("0") })
    }
    return stringBuilder.toString()
}

private const val BYTE_FF = 0xFF
