/*
 * Lists the URI schemes known to the link resolvers, with a case-insensitive equality check, a
 * prefix check that needs the colon, and lookup by exact scheme value.
 */
package com.elvelin.inventory.renderer.utils.intent.resolvers.model

enum class Schemes(val value: String) {
	HTTP("http"),
	HTTPS("https"),
	JAVASCRIPT("javascript"),
	TEL("tel"),
	SMS("sms"),
	DEEPLINK("deeplink+"),
	AMAZON("amzn"),
	HUAWEI("appmarket"),
	GOOGLE_PLAY("market"),
	;

	fun isEqualTo(inputValue: String?): Boolean {
		return value.equals(inputValue, true)
	}

	fun isStartOf(inputValue: String?): Boolean {
		// "tel:123" matches TEL, but "tel" alone does not; unlike isEqualTo, this match is
		// case-sensitive.
		val compare = String.format("%s:", value)
		return inputValue?.startsWith(compare) == true
	}

	companion object {
		/**
		 * Keyed by exact value, so lookup is case-sensitive and a null value returns null.
		 */
		private val schemeMap: Map<String, Schemes> by lazy {
			Schemes.entries.associateBy { it.value }
		}

		@JvmStatic
		fun getSchemeForValue(value: String?): Schemes? {
			return value?.let { schemeMap[it] }
		}

		@JvmStatic
		fun isAppMarketScheme(url: String): Boolean {
			// Prefix check without a colon, so "marketplace" also matches.
			return (url.startsWith(GOOGLE_PLAY.value)
				|| url.startsWith(AMAZON.value)
				|| url.startsWith(HUAWEI.value))
		}
	}
}
