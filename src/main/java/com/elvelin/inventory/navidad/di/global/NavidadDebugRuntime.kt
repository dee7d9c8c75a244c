/*
 * Keeps one NavidadDebugGraph process-wide and exposes four of its services through getters that
 * look the graph up on each read. init must run first, or every getter throws
 * IllegalArgumentException.
 */
package com.elvelin.inventory.navidad.di.global

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.common.TaskExecutorService

internal object NavidadDebugRuntime {

  /**
   * Volatile, so a graph set by init on one thread is seen by getters on others.
   */
  @Volatile private var graph: NavidadDebugGraph? = null

  private fun require(): NavidadDebugGraph =
    graph
      ?: throw IllegalArgumentException(
        "NavidadDebugRuntime not initialized. Call O7AdsNavidad.init() first."
      )

  val configFetcher: A11ConfigFetcher
    get() = require().a11ConfigFetcher

  val configWorkScheduler: A11ConfigWorkScheduler
    get() = require().a11ConfigWorkScheduler

  val configService: A11ConfigService
    get() = require().a11ConfigService

  val taskExecutorService: TaskExecutorService
    get() = require().taskExecutorService

  /**
   * A later call replaces the graph, and all later reads use it.
   */
  fun init(graph: NavidadDebugGraph) {
    this.graph = graph
  }
}
