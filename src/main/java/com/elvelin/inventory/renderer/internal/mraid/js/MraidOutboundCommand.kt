package com.elvelin.inventory.renderer.internal.mraid.js

import com.elvelin.inventory.renderer.internal.mraid.model.MraidPlacement
import java.net.URLDecoder

/** Escapes this text for use inside a quoted JavaScript string literal. */
private fun String.escapeJsString(): String = buildString {
    // Quotes, backslashes and line breaks would end or break the literal; '<' is escaped so
    // "</script>" cannot appear in the output.
    for (c in this@escapeJsString) {
        when (c) {
            '\\' -> append("\\\\")
            '\'' -> append("\\'")
            '"' -> append("\\\"")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\u2028' -> append("\\u2028")
            '\u2029' -> append("\\u2029")
            '<' -> append("\\u003C")
            else -> append(c)
        }
    }
}

/**
 * Represents outbound JavaScript commands that the SDK sends to the ad creative running in the WebView.
 *
 * These commands are typically executed via [executeJavaScript] to simulate native environment events and actions
 * that the creative can interact with (such as visibility changes, state updates, and feature support flags).
 *
 * This sealed interface and its implementations provide a structured and type-safe way to communicate MRAID-compliant
 * commands from the native SDK to the creative.
 * Each sealed interface implementation represents the body of the method that should be passed to
 * JavaScript runtime jector.
 */
sealed interface MraidOutboundCommand {

    val jsCommand: String

    data object SetReadyEvent : MraidOutboundCommand {
        override val jsCommand = "mraid.fireReadyEvent();"
    }

    class SetSizeChanged(screenMetrics: MraidDisplayMetrics) : MraidOutboundCommand {
        /**
         * The size is read once at construction; later changes to the metrics need a new command.
         */
        override val jsCommand = """
            mraid.fireSizeChangeEvent(${screenMetrics.screenWidth},${screenMetrics.screenHeight});
        """.trimIndent()
    }

    class SetVisibilityChange(visible: Boolean) : MraidOutboundCommand {
        /**
         * No trailing semicolon, unlike most commands; the body must stay a single statement.
         */
        override val jsCommand: String = "mraid.fireViewableChangeEvent($visible)"
    }

    class SetPlacementType(placement: MraidPlacement) : MraidOutboundCommand {
        /**
         * Enum names are interpolated unescaped, so they must contain no quotes.
         */
        override val jsCommand: String = "mraid.setPlacementType('${placement.name}');"
    }

    class SetScreenMetrics(screenMetrics: MraidDisplayMetrics) : MraidOutboundCommand {
        override val jsCommand = """
            mraid.setScreenSize(${screenMetrics.screenWidth},${screenMetrics.screenHeight});
            mraid.setMaxSize(${screenMetrics.screenWidth},${screenMetrics.screenHeight});
        """.trimIndent()
    }

    /**
     * State text may come from anywhere, so it is escaped before being quoted.
     */
    class SetStateChanged(state: String) : MraidOutboundCommand {
        override val jsCommand: String = "mraid.fireStateChangeEvent('${state.escapeJsString()}');"
    }

    class SetExposureChange(
        visible: Boolean,
        metrics: MraidDisplayMetrics,
    ) : MraidOutboundCommand {
        /**
         * Exposure is all or nothing: 100 when visible, otherwise 0, with a rectangle at 0,0 of
         * the full metrics size.
         */
        override val jsCommand: String = """
            mraid.fireExposureChangeEvent(${if (visible) 100 else 0},0,0,${metrics.screenWidth},${metrics.screenHeight}, null)
        """.trimIndent()
    }

    class SetOpenUrl(url: String) : MraidOutboundCommand {
        /**
         * The URL is percent-decoded first, so "%27" becomes a quote and is then escaped; decode
         * throws on malformed escapes such as "%G1".
         */
        override val jsCommand: String = "mraid.open('${URLDecoder.decode(url, "UTF-8").escapeJsString()}');"
    }

    class SetFeaturesSupport(
        sms: Boolean = false,
        telephone: Boolean = false,
        calendar: Boolean = false,
        storePicture: Boolean = false,
        inlineVideo: Boolean = false,
    ) : MraidOutboundCommand {
        override val jsCommand =
            "mraid.setSupports($sms,$telephone,$calendar,$storePicture,$inlineVideo);"
    }

    class SetDebugLogging(active: Boolean) : MraidOutboundCommand {
        override val jsCommand =
            "mraid.logLevel = mraid.LogLevelEnum.${if (active) "DEBUG" else "NONE"};"
    }

    /**
     * The percentage is passed as given, with no range check.
     */
    class SetAudioVolumeChange(percentage: Int) : MraidOutboundCommand {
        override val jsCommand: String = "mraid.fireAudioVolumeChangeEvent($percentage)"
    }

    class SetErrorEvent(command: MraidInboundCommand, message: String) : MraidOutboundCommand {
        /**
         * Both the message and the failing inbound command text are escaped, since either may
         * contain quotes.
         */
        override val jsCommand =
            "window.mraid.fireErrorEvent('${message.escapeJsString()}','${command.jsCommand.escapeJsString()}');"
    }
}
