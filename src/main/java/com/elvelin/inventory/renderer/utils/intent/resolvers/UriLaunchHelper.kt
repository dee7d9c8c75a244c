/*
 * Opens a link URI, turning intent-scheme URIs into browsable-only intents and any other URI into
 * an ACTION_VIEW intent. If that launch fails, it builds a store web URL from the intent's
 * package, or from its scheme or domain plus a query, and tries that. If both fail, it retries the
 * whole path once with a browser fallback URL found inside the intent URI. Attempts return true
 * when launched, false to stop, and null to ask for the fallback.
 */
package com.elvelin.inventory.renderer.utils.intent.resolvers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.elvelin.inventory.renderer.utils.intent.resolvers.model.StoreApp
import com.elvelin.inventory.renderer.utils.logger.RLog
import java.net.URLDecoder

object UriLaunchHelper {
	private const val FALLBACK_EXTRA = "S.browser_fallback_url"

	/**
	 * Attempts to open the given URI, optionally falling back to known web URIs
	 * from intent extras when the initial launch fails.
	 */
	fun openUriWithStoreFallback(context: Context, uri: Uri): Boolean {
		// A false result, which only comes from an unparseable intent URI, ends here without
		// trying any fallback.
		val primaryAttempt = tryLaunchUriWithStoreFallback(context, uri)
		if (null != primaryAttempt) {
			return primaryAttempt
		}

		val fallbackUri = resolveFallbackUri(uri) ?: return false
		log("Retrying with fallback URI: $fallbackUri")
		// The fallback runs through the same path, but a null from it is treated as failure rather
		// than retried again.
		return tryLaunchUriWithStoreFallback(context, fallbackUri) ?: false
	}

	private fun tryLaunchUriWithStoreFallback(context: Context, uri: Uri): Boolean? {
		val scheme = uri.scheme
		val intentToLaunch = if (scheme.equals("intent", true)) {
			runCatching { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) }
				.getOrNull()
				// A creative's link may only reach what a browser link could.
				?.apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null }
				?: return false
		} else {
			Intent(Intent.ACTION_VIEW, uri)
		}

		if (tryToLaunchIntent(context, intentToLaunch)) return true

		// Fallback to web outside the app
		val packageName = intentToLaunch.`package`.takeIf { !it.isNullOrEmpty() }
		// A non-empty package always selects Google Play. Otherwise the store is matched by
		// scheme, then by data domain.
		val storeApp = if (null !== packageName) {
			StoreApp.GOOGLE_PLAY
		} else {
			StoreApp.getStoreAppForIntentScheme(intentToLaunch.scheme)
				?: StoreApp.getStoreAppForIntentDomain(intentToLaunch.data)
				?: return null
		}
		// With a package "a.b", params become "id=a.b". Otherwise the intent data's query is used,
		// then the original URI's query, and if neither exists the result is null.
		val params = if (packageName != null) "id=$packageName"
		else intentToLaunch.data?.query
			?: uri.query
			?: return null

		val storeUrl = String.format(storeApp.query, params)
		val storeUri = storeUrl.toUri()
		val webIntent = Intent(Intent.ACTION_VIEW, storeUri)

		return if (tryToLaunchIntent(context, webIntent)) {
			true
		} else {
			null // caller should try intent fallback instead
		}
	}

	private fun tryToLaunchIntent(context: Context, intentToLaunch: Intent): Boolean {
		// A non-Activity context cannot start an activity without a new task, so the flag is added
		// to the caller's intent itself.
		if (context !is Activity) {
			intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		}

		// Any exception from logging or startActivity, such as no matching activity, is turned
		// into false.
		val result = runCatching {
			val urlToLog = intentToLaunch.toUri(0)
			val action = intentToLaunch.action
			log("Opening intent $intentToLaunch with url $urlToLog, action: $action")
			context.startActivity(intentToLaunch)
		}
		if (result.isSuccess) return true

		val exception = result.exceptionOrNull()
		log("startActivity failed for $intentToLaunch: $exception")

		return false
	}

	private fun resolveFallbackUri(uri: Uri): Uri? {
		val scheme = uri.scheme
		if (!scheme.equals("intent", true)) {
			return null
		}

		val parsedIntent = runCatching { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) }
			.getOrNull()
		// parseUri keeps the extra under its name without the "S." type prefix.
		val fallbackFromIntentExtra = parsedIntent
			?.getStringExtra(FALLBACK_EXTRA.removePrefix("S."))
			?.takeIf { it.isNotEmpty() }
			?.toUri()
		if (fallbackFromIntentExtra != null) {
			return fallbackFromIntentExtra
		}

		// This is the second source: a segment such as "S.browser_fallback_url=a%2Fb" in the data
		// string is split on ';', cut after its first '=', and decoded to "a/b".
		val fallbackFromIntentPath = parsedIntent?.dataString
			?.takeIf { it.contains(FALLBACK_EXTRA) }
			?.split(";")
			?.firstOrNull { it.startsWith(FALLBACK_EXTRA) }
			?.substringAfter('=', "")
			?.takeIf { it.isNotEmpty() }
			?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull() }
		if (fallbackFromIntentPath != null) {
			return fallbackFromIntentPath.toUri()
		}
		return null
	}

	private fun log(msg: String) = RLog.d(RLog.Tag.LINKS, "[UriLaunchHelper] $msg")
}
