/*
 * Bundles the settings for creating one ad adapter into an immutable value and derives a
 * millisecond timeout, the factory implementation type and an optional fallback revenue partner.
 * Every derived value except fallbackRevenuePartner is computed once, at construction; that one is
 * recomputed on each read.
 */
package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.sirius.api.ValuationMethod
import java.util.concurrent.TimeUnit

data class CommonAdapterCreationContext(
  val adUnit: AdUnits,
  val adProviderId: String,
  val adNetworkName: String,
  val isIba: Boolean,
  val adapterTimeoutSecs: Int,
  val factoryImplId: String,
  val adAdapterType: AdAdapterType?,
  val adapterFilters: List<AdapterFilter>,

  val placements: Map<String, String>,
  val payload: Map<String, Any>,

  val score: Double,
  val tailMediationAdjustmentFactor: Double?,

  val adjustmentFactor: Double?,
  val expectedCPM: Double?,
  val valuationMethod: ValuationMethod?
) {

  /**
   * Example: an adapterTimeoutSecs of 5 gives 5000 milliseconds.
   */
  @Deprecated("Use adapterTimeoutSecs directly instead")
  val adapterLoadTimeoutMillis = TimeUnit.SECONDS.toMillis(adapterTimeoutSecs.toLong())
  /**
   * Converted once per instance; copy() runs the constructor again, so a copy converts its own
   * factoryImplId.
   */
  val factoryImpl = AdAdapterFactoryImpls.convertFromBeToType(factoryImplId)

  /* Id of the ad network, same as adNetworkName. */
  val sdkId = adNetworkName


  /** Ad network used as the fallback revenue partner for Nimbus, mediation and TM adapters;
   * null for all other factory implementations. */
  val fallbackRevenuePartner: String? get() {
    // Only these three implementations get a partner, and the set is rebuilt on every read.
    val needPartner = factoryImpl in setOf(
      AdAdapterFactoryImpls.NIMBUS,
      AdAdapterFactoryImpls.MEDIATION,
      AdAdapterFactoryImpls.TM)
    return if (needPartner) adNetworkName else null
  }

}
