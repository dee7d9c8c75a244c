/*
 * Describes the graph NavidadRuntime stores and forwards to, supplying config services, context,
 * networking, persistence, adapter factories, config and country lookup, plus an inject entry
 * point for O7AdsNavidad.
 */
package com.elvelin.inventory.navidad.di.global

import android.content.Context
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.PersistenceService

interface NavidadGraph {
  val a11ConfigService: A11ConfigService
  val a11ConfigWorkScheduler: A11ConfigWorkScheduler
  val applicationContext: Context
  val networkingService: NetworkingService
  val persistenceService: PersistenceService
  /**
   * Held as a Set, so equal factories collapse into one; NavidadRuntime hands it out unchanged.
   */
  val adapterFactories: Set<AdAdapterFactory>

  fun inject(instance: O7AdsNavidad)

  val felisConfig: Config

  val countryManager: CountryManager
}
