/*
 * Turns an id into a URL-safe Base64 string without padding. It first inserts random printable
 * characters, then reverses the bytes and XORs them before encoding, so the same id gives
 * different output on each call.
 */
package com.elvelin.felis.core.networking.util

import android.util.Base64
import com.elvelin.felis.base.utils.logger
import java.util.Random

object IdEncoder {
    /**
     * Indices where a random character is inserted, used only when the index is not past the
     * current end of the string.
     */
    private val insertPositions = intArrayOf(
        2, 3, 5, 7, 11, 14, 17, 19, 23, 29, 31
    )
    // XOR key (placeholder)
    private val xor = intArrayOf(
        0x00
    )

    @JvmStatic
    fun encode(id: String): String {
        val encoded = StringBuilder(id)

        return try {
            encoded.apply { addRandomChars(this) }
                .let { getReversedByteArray(it) }
                .let { xor(it) }
                .let { Base64.encodeToString(it, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE) }
        } catch (e: Exception) {
            // On any exception the unencoded id is returned as is.
            logger().error("Failed to encode value: $id", e)
            id
        }
    }

    private fun addRandomChars(sb: StringBuilder): StringBuilder {
        val rand = Random()
        // Inserting from the highest index down keeps each insertion from shifting the smaller
        // indices still to come. For example, "abcd" gets characters at 3 and then at 2, giving
        // "abYcXd".
        for (i in insertPositions.indices.reversed()) {
            if (insertPositions[i] <= sb.length) sb.insert(
                insertPositions[i],
                (rand.nextInt(94) + 33).toChar()
            )
        }
        return sb
    }

    private fun getReversedByteArray(sb: StringBuilder): ByteArray {
        // ISO-8859-1 maps each character to one byte, and characters outside Latin-1 become '?'.
        val bytes = sb.toString().toByteArray(Charsets.ISO_8859_1)
        bytes.reverse()
        return bytes
    }

    private fun xor(arr: ByteArray): ByteArray {
        for (i in arr.indices) {
            // Only the first xor.size bytes are changed.
            if (i >= xor.size) break
            arr[i] = (arr[i].toInt() xor xor[i]).toByte()
        }
        return arr
    }
}
