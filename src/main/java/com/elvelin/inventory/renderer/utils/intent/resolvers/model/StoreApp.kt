/*
 * Ties each app store to its URI scheme, a web URL template with one %s slot for query parameters,
 * and a domain to look for in an intent's data.
 */
package com.elvelin.inventory.renderer.utils.intent.resolvers.model

import android.net.Uri

enum class StoreApp(
	var scheme: Schemes,
	var query: String,
	var domain: String,
) {
	GOOGLE_PLAY(Schemes.GOOGLE_PLAY, "https://play.google.com/store/apps/details?%s", "play.google.com"),
	AMAZON(Schemes.AMAZON, "https://www.amazon.com/gp/mas/dl/android?%s", "amazon.com"),
	HUAWEI(Schemes.HUAWEI, "https://appgallery.huawei.com/app/%s", "appgallery.huawei.com"),
	;

	companion object {
		fun getStoreAppForIntentScheme(scheme: String?): StoreApp? {
			return entries.find {
				// Exact, case-sensitive match, so a null scheme finds no store.
				it.scheme.value == scheme
			}
		}

		fun getStoreAppForIntentDomain(domain: Uri?): StoreApp? {
			return entries.find {
				// A null Uri turns into the text "null", which contains no domain, so the result
				// is null.
				domain.toString().contains(it.domain)
			}
		}
	}
}
