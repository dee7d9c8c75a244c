package com.elvelin.felis.core.networking

/**
 * This interface provides common query parameters for requests.
 */
interface CommonQueryParamsProvider {

	/**
	 * This function generates the common query parameters.
	 */
	@Throws(InterruptedException::class)
	fun generateParams(): Map<String, Any?>

	companion object {
		// Query key under which generateParams puts the UID; the key is left out entirely while no
		// UID is known.
		const val PARAM_UID = "u"
	}
}
