/*
 * Holds extra parameters merged last into every generated common parameter map.
 */
package com.elvelin.felis.core.networking

object TestQueryParameters {
	val addOnParameters: Map<String, String> = mutableMapOf()
}
