/*
 * Holds the outcome of one bid request, a parsed body or an AdRequestError, both null by default.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody

data class RtbResponse(
    val adData : RtbResponseBody? = null,
    val error: AdRequestError? = null
)
