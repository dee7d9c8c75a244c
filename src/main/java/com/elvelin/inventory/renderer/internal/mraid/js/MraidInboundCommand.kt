/*
 * Turns a raw command string sent from an ad's MRAID JavaScript into a typed command object.
 * resolveFrom reads the name before the first "?" and builds the matching data class. Each class
 * then pulls its own arguments out of the same raw string through default constructor values,
 * mostly via getParams, so parsing happens at construction and needs no separate call. Names not
 * listed become Unknown, and boolean arguments that are absent or not "true" read as false.
 */
package com.elvelin.inventory.renderer.internal.mraid.js

import android.net.Uri
import com.elvelin.inventory.renderer.utils.logger.RLog

/**
 * Being sealed lets a when over the command type be exhaustive without an else branch.
 */
sealed interface MraidInboundCommand {
    /**
     * The string as received, with name and query together, kept on every variant.
     */
    val jsCommand: String

    companion object {
        /**
         * The match is exact and case-sensitive, so "Close" falls to Unknown and only the
         * lowercase "usecustomclose" maps to CustomClose.
         */
        fun resolveFrom(jsCommand: String): MraidInboundCommand {
            RLog.d(RLog.Tag.MRAID, "[MraidInboundCommand] jsCommand=$jsCommand")
            // When there is no "?", substringBefore returns the whole string, so "close" resolves
            // directly; "resize?width=320&height=50" selects Resize, whose defaults then read
            // width "320" and height "50".
            return when(jsCommand.substringBefore("?")) {
                "close" -> Close(jsCommand)
                "createCalendarEvent" -> CreateCalendarEvent(jsCommand)
                "expand" -> Expand(jsCommand)
                "open" -> Open(jsCommand)
                "playVideo" -> PlayVideo(jsCommand)
                "rewardGranted" -> RewardGranted(jsCommand)
                "resize" -> Resize(jsCommand)
                "setOrientationProperties" -> OrientationProperties(jsCommand)
                "storePicture" -> StorePicture(jsCommand)
                "unload" -> Unload(jsCommand)
                "usecustomclose" -> CustomClose(jsCommand)
                else -> Unknown(jsCommand)
            }
        }

        /**
         * Splits the query into key/value pairs without URL-decoding; variants that need decoded
         * URLs apply Uri.decode themselves.
         */
        private fun getParams(params: String): Map<String, String> {
            // If the string has no "?", substringAfter returns it whole, so the command name
            // itself becomes a key.
            val paramList = params.substringAfter("?").split("&")
            // The key is the text before the first "=" and the value the text after the last one,
            // so "a=b=c" gives a to c and a bare "flag" gives flag to flag; with repeated keys
            // associate keeps the last.
            return paramList.associate { it.split("=").let { pair -> pair.first() to pair.last() } }
        }
    }

    // Unknown JS command
    data class Unknown(override val jsCommand: String): MraidInboundCommand

    // close()
    data class Close(override val jsCommand: String): MraidInboundCommand

    // createCalendarEvent(eventJSON:string)
    data class CreateCalendarEvent(override val jsCommand: String, val eventJson: String? = getParams(jsCommand)["eventJSON"]): MraidInboundCommand

    // expand(url:string, shouldUseCustomClose:boolean)
    data class Expand(override val jsCommand: String,
                      val useCustomClose: Boolean = getParams(jsCommand)["shouldUseCustomClose"].toBoolean(),
                      val url: Uri? = Uri.decode(getParams(jsCommand)["url"])?.let { Uri.parse(it) }): MraidInboundCommand

    // open(url:string)
    data class Open(override val jsCommand: String,
                    val url: Uri = Uri.parse(Uri.decode(jsCommand.substringAfter("url=")))): MraidInboundCommand

    // playVideo(uri:string)
    data class PlayVideo(override val jsCommand: String,
                         val url: Uri? = Uri.decode(getParams(jsCommand)["uri"])?.let { Uri.parse(it) }): MraidInboundCommand

    // rewardGranted()
    data class RewardGranted(override val jsCommand: String): MraidInboundCommand

    // resize(width:number, height:number, offsetX:number, offsetY:number, customClosePosition:string, allowOffscreen:boolean)
    data class Resize(
        override  val jsCommand: String,
        val width: String? = getParams(jsCommand)["width"],
        val height: String? = getParams(jsCommand)["height"],
        val offsetX: String? = getParams(jsCommand)["offsetX"],
        val offsetY : String? = getParams(jsCommand)["offsetY"],
        val customClosePosition: String? = getParams(jsCommand)["customClosePosition"],
        val allowOffscreen: Boolean = getParams(jsCommand)["allowOffscreen"].toBoolean()): MraidInboundCommand

    // setOrientationProperties(allowOrientationChange:boolean, forceOrientation:string)
    data class OrientationProperties(override val jsCommand: String,
                                     val allowOrientationChange: Boolean = getParams(jsCommand)["allowOrientationChange"].toBoolean(),
                                     val forceOrientation: String = getParams(jsCommand)["forceOrientation"].toString()): MraidInboundCommand


    // storePicture(uri:string)
    data class StorePicture(override val jsCommand: String,
                            val url: Uri? = Uri.decode(getParams(jsCommand)["uri"])?.let { Uri.parse(it) }): MraidInboundCommand

    // unload()
    data class Unload(override val jsCommand: String): MraidInboundCommand

    // usecustomclose(shouldUseCustomClose:boolean)
    data class CustomClose(override val jsCommand: String,
                           val useCustomClose: Boolean = jsCommand.substringAfter("shouldUseCustomClose=").toBoolean()): MraidInboundCommand
}
