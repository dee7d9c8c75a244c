/*
 * Binds the task executor interface to CoroutinesTaskExecutor as a singleton. AppServices receives
 * this same instance.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.common.CoroutinesTaskExecutor
import com.elvelin.inventory.navidad.core.common.TaskExecutorService

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
internal interface TaskExecutorModule {

    @Binds
    @Singleton
    fun bindTaskExecutorService(
        taskExecutorService: CoroutinesTaskExecutor,
    ): TaskExecutorService
}
