/*
 * Carries the optional selection and cacher ids from an ad adapter's request context into ad
 * callbacks, using the all-null EMPTY when the adapter or its context is null.
 */
package com.elvelin.inventory.api

import com.elvelin.inventory.navidad.core.adapters.AdAdapter

data class AdCallbackParams(
  val selectionId: Long? = null,
  val cacherId: String? = null,
) {

  companion object {

    val EMPTY = AdCallbackParams()

    fun from(adAdapter: AdAdapter?): AdCallbackParams = adAdapter?.requestContext?.let {
      AdCallbackParams(it.selectionId, it.cacherId)
    } ?: EMPTY

  }

}
