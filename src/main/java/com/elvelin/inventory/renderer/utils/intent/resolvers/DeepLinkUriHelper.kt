package com.elvelin.inventory.renderer.utils.intent.resolvers

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.elvelin.inventory.renderer.utils.intent.tracking.TrackingUtils
import com.elvelin.inventory.renderer.utils.logger.RLog

/** Consolidates logic sifting the deep link URI for an expected action. */
object DeepLinkUriHelper {
  /**
   * Handles a deep link with a Deeplink+ scheme and performs an action accordingly.
   *
   * @param context Context from which the URI was sent.
   * @param uri URI of the action being invoked.
   * @param useInlineInstall Whether inline installs are allowed for the ad.
   * @return Whether the URI was successfully handled as a Deeplink+ URI.
   */
  fun handleAsDeeplinkPlusUri(context: Context, uri: Uri, useInlineInstall: Boolean): Boolean {
    // Matches only deeplink+://navigate, ignoring case. A null scheme or host compares as not
    // equal.
    if (!isDeeplinkPlusUri(uri)) return false

    val deeplinkPlusData = extractDeeplinkUrls(uri) ?: return false

    // First handle the primary URL.
    val primaryUrlHandled =
        handleExtractedUrls(deeplinkPlusData.primary, context, useInlineInstall)

    if (primaryUrlHandled) {
      return true
    }

    // If the primary URL failed and a fallback exists, handle the fallback URL.
    if (deeplinkPlusData.fallback != null) {
      // The fallback's result is returned as is, so a failing fallback logs nothing here.
      return handleExtractedUrls(deeplinkPlusData.fallback, context, useInlineInstall)
    }

    logE(
        "Unable to handle Deeplink+ URI: primary URL handling failed and no fallback URL provided.",
    )
    return false
  }

  private fun isDeeplinkPlusUri(uri: Uri): Boolean =
      uri.scheme.equals("deeplink+", ignoreCase = true) &&
          uri.host.equals("navigate", ignoreCase = true)

  /**
   * Returns null when primaryUrl is missing or the URI is opaque, because getQueryParameter throws
   * for non-hierarchical URIs.
   */
  private fun extractDeeplinkUrls(uri: Uri): DeeplinkPlusData? {
    return try {
      val primaryUrl =
          uri.getQueryParameter("primaryUrl")
              ?: run {
                logE("Deeplink+ did not have 'primaryUrl' query param.")
                return null
              }
      // Every repeated primaryTrackingUrl value is kept, and an absent parameter gives an empty
      // list.
      val primaryTrackingUrls =
          uri.getQueryParameters(
              "primaryTrackingUrl",
          )
      val primaryData = DeeplinkPlusUrls(primaryUrl, primaryTrackingUrls)

      val fallbackUrl =
          uri.getQueryParameter("fallbackUrl")
      val fallbackData =
          if (fallbackUrl != null) {
            val fallbackTrackingUrls =
                uri.getQueryParameters(
                    "fallbackTrackingUrl",
                )
            DeeplinkPlusUrls(fallbackUrl, fallbackTrackingUrls)
          } else {
            null
          }

      DeeplinkPlusData(primaryData, fallbackData)
    } catch (e: UnsupportedOperationException) {
      logE("Deeplink+ URL was not a hierarchical URI.")
      null
    }
  }

  private fun handleExtractedUrls(
      deeplinkPlusUrls: DeeplinkPlusUrls,
      context: Context,
      useInlineInstall: Boolean,
  ): Boolean {
    val uri = Uri.parse(deeplinkPlusUrls.url)
    // A nested Deeplink+ URL, primary or fallback, is rejected instead of being resolved again.
    if (isDeeplinkPlusUri(uri)) {
      logE("Deeplink+ URL had another Deeplink+ URL as the 'fallbackUrl'.")
      return false
    }

    // Same order as UriActionHandler.handleUrl without the Deeplink+ step. Evaluation stops at the
    // first success.
    val isUriHandled: Boolean =
        (useInlineInstall && MarketUriHelper.handleAsInlineInstallUri(uri, context)) ||
            MarketUriHelper.handleAsAppMarketUri(uri, context) ||
            UriLaunchHelper.openUriWithStoreFallback(context, uri)

    if (isUriHandled) {
      // Tracking is sent only after a successful launch, and only when the context is an
      // Activity.
      val activity = context as? Activity
      if (activity != null) {
        val tracker = TrackingUtils(activity)
        tracker.sendTrackingRequestForUrls(deeplinkPlusUrls.trackingUrls)
      } else {
        logE("Deeplink+ tracking skipped: context was not an Activity.")
      }
    }

    return isUriHandled
  }

  private data class DeeplinkPlusUrls(val url: String, val trackingUrls: List<String>)

  private data class DeeplinkPlusData(
      val primary: DeeplinkPlusUrls,
      val fallback: DeeplinkPlusUrls?,
  )

  private fun logE(msg: String) {
    RLog.e(RLog.Tag.INTENT, "[DeepLinkUriHelper] $msg")
  }
}
