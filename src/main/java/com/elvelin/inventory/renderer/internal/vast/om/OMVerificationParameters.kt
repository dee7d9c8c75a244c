package com.elvelin.inventory.renderer.internal.vast.om

import java.net.URL

/**
 * A verification vendor with its URL and parameters.
 */
internal data class OMVerificationParameters(
    val vendor: String?,
    val vendorUrl: URL?,
    val paramsVal: String?
)
