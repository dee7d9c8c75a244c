/*
 * Lists the reasons showing an ad can fail, each with its reason string.
 */
package com.elvelin.inventory.api.adapter.errors

enum class AdAdapterShowErrors(val reason: String) {
    AD_NOT_READY("ad-not-ready"),
    AD_EXPIRED("ad-expired"),
    AD_INCOMPLETE("ad-incomplete"),
    OTHER("other"),
}
