package com.elvelin.inventory.renderer.utils.intent.resolvers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.elvelin.inventory.renderer.utils.intent.resolvers.model.StoreApp
import com.elvelin.inventory.renderer.utils.logger.RLog
import java.util.Locale

/** Consolidates logic sifting the app market URI for an expected action. */
object MarketUriHelper {
  /**
   * Handles a URI representing an expected in-app action.
   *
   * @param context Context from which the URI was sent.
   * @param uri URI of the action being invoked.
   * @return Whether the URI was successfuly handled as a market URI.
   */
  @Suppress("TooGenericExceptionCaught")
  fun handleAsInlineInstallUri(uri: Uri, context: Context): Boolean {
    val storeApp = StoreApp.getStoreAppForIntentScheme(scheme = uri.scheme)
    // Inline installs are only handled for Google Play.
    if (storeApp != StoreApp.GOOGLE_PLAY) return false

    // An opaque URI such as market:details?id=... has no query of its own, so it is read in its
    // hierarchical market:// form.
    val extractedId =
        (if (uri.isHierarchical) uri else "market://${uri.encodedSchemeSpecificPart}".toUri())
            .getQueryParameter("id") ?: return false

    val deepLinkUrl: String = "https://play.google.com/d?id=$extractedId"

    log("launch deepLinkUrl=$deepLinkUrl")

    val intent =
        Intent(Intent.ACTION_VIEW).apply {
          // Restricting to the Play Store package makes resolveActivity return null when that app
          // is not installed.
          setPackage("com.android.vending")
          data = deepLinkUrl.toUri()
          // This extra will provide hint to GPlay to launch an overlayed activity.
          putExtra("overlay", true)
          putExtra("callerId", context.packageName)
        }
    // If Google Play is not installed on the device, we should not handle the action.
    if (intent.resolveActivity(context.packageManager) == null) {
      return false
    }

    // startActivityForResult exists only on Activity. Other contexts need FLAG_ACTIVITY_NEW_TASK
    // to start an activity.
    if (context is Activity) {
      context.startActivityForResult(intent, 0)
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
    return true
  }

  /**
   * Handle as valid only when URL should use app markets.
   *
   * @param uri URI of the action being invoked.
   * @param context Context from which the URI was sent.
   * @return Whether the URI was successfuly handled as a market URI.
   */
  @Suppress("TooGenericExceptionCaught")
  fun handleAsAppMarketUri(uri: Uri, context: Context): Boolean {
    return if (isAppMarketUri(uri)) {
      // Can throw ActivityNotFound, SecurityException, etc
      log("URI identified as app market URI, trying to open with openUrlWithStoreFallback.")
      // The Boolean from openUriWithStoreFallback is ignored, so any call that completes counts as
      // handled and only an exception yields false.
      try {
        UriLaunchHelper.openUriWithStoreFallback(context, uri)
        log("Action succeeded.")
        true
      } catch (e: Exception) {
        logE("Failed to open URI as app market URI.", e)
        false
      }
    } else {
      false
    }
  }

  private fun isAppMarketUri(uri: Uri): Boolean {
    val scheme: String? = uri.scheme
    val host: String? = uri.host?.lowercase(Locale.ROOT)
    val url: String = uri.toString().lowercase(Locale.ROOT)
    // The host checks need a parsed host. The prefix checks catch scheme-less strings such as
    // play.google.com/store/apps, whose host is null.
    return (host == "play.google.com") ||
        (host == "market.android.com") ||
        scheme.equals("market", ignoreCase = true) ||
        url.startsWith("play.google.com/") ||
        url.startsWith("market.android.com/")
  }

  private fun log(msg: String) {
    RLog.d(RLog.Tag.MRAID, "[MarketUriHelper] $msg")
  }

  private fun logE(msg: String, throwable: Throwable? = null) {
    RLog.w(RLog.Tag.MRAID, "[MarketUriHelper] $msg", throwable)
  }
}
