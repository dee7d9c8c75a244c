package com.elvelin.felis.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.CheckResult

internal object MarketUtils {

    /**
     * Check if there is an application on the device that can handle market urls.
     */
    @CheckResult
    internal fun canHandleMarketUrls(context: Context): Boolean {
        // The intent targets this app's own store page, which only tests whether a market handler
        // exists.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + context.packageName))
        val activities = context.packageManager.queryIntentActivitiesCompat(intent)
        return activities.isNotEmpty()
    }

    // ____________________________________________________________________________

    private var googlePlayInstalled: Boolean? = null

    /**
     * Check if the official Google Play app is installed and
     * not overridden by a modified app with the same package name.
     */
    fun isGooglePlayInstalled(context: Context): Boolean {
        // The result is cached for the process lifetime; later calls skip the signature check.
        if (googlePlayInstalled != null) return (googlePlayInstalled!!)
        synchronized(this) {
            // Checked again inside the lock so concurrent first callers compute the value once.
            if (googlePlayInstalled == null) {
                googlePlayInstalled = SignatureUtil
                    .getSignatures(context, GPLAY_PACKAGE_NAME).any {
                        // Only a package carrying the expected signature counts, so a same-named
                        // package with another signature is rejected.
                        it == GPLAY_SIGNATURE
                    }
            }
        }
        return (googlePlayInstalled!!)
    }
}
