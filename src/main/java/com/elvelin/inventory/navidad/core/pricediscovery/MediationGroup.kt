/*
 * Pairs a group id with its price as a plain value.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

public data class MediationGroup(
    val id: String,
    val price: BigDecimal,
)
