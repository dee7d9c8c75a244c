package com.elvelin.felis.base.logger

/**
 * Centralized tag builder for the Felis Android SDK.
 *
 * Rules:
 * - All SDK tags **must** start with `"a11"`
 * - Tags are build as hierarchical strings joined by `/`
 * - Last segment of a Tag *must* be:
 *  - `i` – internal debug logs
 *  - `c` – client logs
 */
object SdkTags {

    /**
     * Base prefix for all Felis SDK tags
     */
    const val PREFIX = "a11"

    /**
     * Builds an internal debug log tag
     *
     * Example:
     *  internal() - a11/i
     *  internal("network") - a11/network/i
     */
    fun internal(tag: String? = null): String {
        // Its "/i" suffix means ClientTree never forwards these entries.
        return build(channel = "i", tag = tag)
    }

    /**
     * Builds a client log tag
     *
     * Example:
     *  client() - a11/c
     *  client("network") - a11/network/c
     */
    fun client(tag: String? = null): String {
        // Only this channel produces the "/c" suffix that ClientTree forwards.
        return build(channel = "c", tag = tag)
    }

    /**
     * Internal function that constructs the final tag string
     */
    private fun build(channel: String, tag: String?): String {
        // A null or blank tag adds no segment, so client("  ") gives "a11/c" rather than "a11/
        // /c".
        val normalizedTag = tag
            ?.takeIf { it.isNotBlank() }
            ?.let { "/$it" }
            ?: ""
        // The channel is always the last segment, which is what ClientTree's "/c" suffix check
        // relies on.
        return "$PREFIX$normalizedTag/$channel"
    }
}
