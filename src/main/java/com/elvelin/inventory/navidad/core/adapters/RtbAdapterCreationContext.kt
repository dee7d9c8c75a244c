/*
 * Wraps an RTB adapter payload and reads its server URL once, turning null into an empty string.
 */
package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload

data class RtbAdapterCreationContext(
  val adapterPayload: RtbAdapterPayload
) {
  val serverUrl: String = adapterPayload.serverUrl.orEmpty()
}
