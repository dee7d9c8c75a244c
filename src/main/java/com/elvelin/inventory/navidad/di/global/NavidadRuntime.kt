package com.elvelin.inventory.navidad.di.global

import android.content.Context
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.PersistenceService

/**
 * A thread-safe singleton that acts as a runtime service locator for the [NavidadGraph].
 *
 * This object provides the centralized access point for core services. The graph instance
 * is set via the [init] method.
 *
 * All service accessors require that [init] has been called, otherwise an
 * `IllegalArgumentException` will be thrown.
 */
internal object NavidadRuntime {

  @Volatile
  private var graph: NavidadGraph? = null


  /**
   * Set only by init and never reset, so once true it stays true for the life of the process.
   */
  @Volatile
  var isInitialized: Boolean = false
    private set

  /**
   * Asserts that the SDK has been initialized and returns the dependency graph.
   *
   * This helper method accesses the volatile [graph] instance. If the instance is `null`,
   * it throws an `IllegalArgumentException` to indicate a setup error.
   *
   * @return The initialized [NavidadGraph] instance.
   * @throws IllegalArgumentException if [init] has not been called yet.
   */
  fun require(): NavidadGraph = graph
    ?: throw IllegalArgumentException("NavidadRuntime not initialized. Call O7AdsNavidad.init() first.")


  /**
   * Each getter calls require on every access, so nothing is cached here and a replaced graph
   * takes effect on the next read.
   */
  val networkingService: NetworkingService
    get() = require().networkingService

  val persistenceService: PersistenceService
    get() = require().persistenceService
  val a11ConfigService: A11ConfigService
    get() = require().a11ConfigService

  val a11ConfigWorkScheduler: A11ConfigWorkScheduler
    get() = require().a11ConfigWorkScheduler

  val adapterFactories: Set<AdAdapterFactory>
    get() = require().adapterFactories

  val applicationContext: Context
    get() = require().applicationContext

  val felisConfig: Config
    get() = require().felisConfig
  val countryManager: CountryManager
    get() = require().countryManager

  /**
   * Sets the singleton instance of the [NavidadGraph] and marks the runtime as initialized.
   *
   * @param graph The fully constructed `NavidadGraph` instance.
   */
  fun init(graph: NavidadGraph) {
    // Graph is written before the flag, so a reader that sees isInitialized as true also sees the
    // graph through the volatile fields.
    this.graph = graph
    isInitialized = true
  }
}
