package com.elvelin.sirius.api

/** Stable vendor id key, e.g. Vendor.AMAZON.vendorId. */
@JvmInline
value class VendorId(val value: String)
