package com.elvelin.inventory.navidad.ads.util

import com.elvelin.inventory.api.adapter.AdProviderPermissions

/**
 * Collects the dangerous permissions of all [AdProviderPermissions] in this [List],
 * without duplicates, in first-seen order.
 */
internal fun List<AdProviderPermissions>.retrieveAllPermissions(): List<String> {
  // A LinkedHashSet keeps first-seen order while dropping repeats; an empty list yields an empty
  // result.
  val permissionSet = mutableSetOf<String>()
  forEach {
    permissionSet.addAll(it.dangerousPermissions)
  }

  return permissionSet.toList()
}
