/*
 * Describes a graph that supplies config, scheduling, app services, context, a fetcher and a task
 * executor, and takes an O7AdsNavidad in inject. NavidadDebugRuntime keeps one and forwards to it.
 */
package com.elvelin.inventory.navidad.di.global

import android.content.Context
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.common.TaskExecutorService

interface NavidadDebugGraph {

  val a11ConfigService: A11ConfigService
  val a11ConfigWorkScheduler: A11ConfigWorkScheduler
  /**
   * NavidadDebugRuntime does not forward this or applicationContext; only graph users reach them.
   */
  val appServices: AppServices
  val applicationContext: Context
  val a11ConfigFetcher: A11ConfigFetcher
  val taskExecutorService: TaskExecutorService

  fun inject(instance: O7AdsNavidad)
}
