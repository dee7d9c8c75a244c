package com.elvelin.inventory.renderer.utils.intent

import android.content.Context
import android.net.Uri
import com.elvelin.inventory.renderer.utils.intent.resolvers.DeepLinkUriHelper
import com.elvelin.inventory.renderer.utils.intent.resolvers.MarketUriHelper
import com.elvelin.inventory.renderer.utils.intent.resolvers.UriLaunchHelper
import com.elvelin.inventory.renderer.utils.logger.RLog

/** Consolidates logic for mapping URIs to relevant actions. */
object UriActionHandler {
  /**
   * Attempts to resolve a URI to an activity capable of handling its scheme and performs an action
   * accordingly.
   *
   * @param context Context from which the URI was sent.
   * @param uri URI of the action being invoked.
   * @param useInlineInstall Whether inline installs are allowed for the ad.
   * @return Whether the URI can be handled as a valid action.
   */
  fun handleUrl(context: Context, uri: Uri, useInlineInstall: Boolean = false): Boolean =
      runCatching {
            // Order matters because the first handler returning true wins. Inline install comes
            // first, only when allowed, then Deeplink+, then market URIs, then a generic launch.
            // Any exception is logged and reported as false.
            when {
              useInlineInstall && MarketUriHelper.handleAsInlineInstallUri(uri, context) -> true
              DeepLinkUriHelper.handleAsDeeplinkPlusUri(context, uri, useInlineInstall) -> true
              MarketUriHelper.handleAsAppMarketUri(uri, context) -> true
              else -> UriLaunchHelper.openUriWithStoreFallback(context, uri)
            }
          }
          .onFailure { logW("Failed to open URI $uri with store fallback: ${it.message}", it) }
          .getOrDefault(false)

  private fun logW(msg: String, throwable: Throwable) {
    RLog.w(RLog.Tag.LINKS, "[UriActionHandler] $msg", throwable)
  }
}
