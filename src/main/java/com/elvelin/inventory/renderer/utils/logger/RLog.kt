/*
 * Gives renderer code a short logging facade that turns a Tag into its lowercase string and
 * forwards each level call to RendererLogger.
 */
package com.elvelin.inventory.renderer.utils.logger

object RLog {

    fun v(tag: Tag, message: String, throwable: Throwable? = null) = RendererLogger.v(tag.str, message, throwable)
    fun d(tag: Tag, message: String, throwable: Throwable? = null) = RendererLogger.d(tag.str, message, throwable)
    fun i(tag: Tag, message: String, throwable: Throwable? = null) = RendererLogger.i(tag.str, message, throwable)
    fun w(tag: Tag, message: String, throwable: Throwable? = null) = RendererLogger.w(tag.str, message, throwable)
    fun e(tag: Tag, message: String, throwable: Throwable? = null) = RendererLogger.e(tag.str, message, throwable)

    /**
     * Fixed set of log categories; loggers receive the str value, not the enum name, as the tag.
     */
    enum class Tag(val str: String) {
        API("api"),
        FORMAT("format"),
        VAST("vast"),
        MRAID("mraid"),
        OM("om"),
        LINKS("links"),
        INTENT("intent")
    }
}
