/*
 * Exposes ConfigImpl as Config, with one instance kept per FelisScope component.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.config.ConfigImpl
import dagger.Binds
import dagger.Module

@Module
abstract class ConfigModule {

    @FelisScope
    @Binds
    internal abstract fun config(remoteConfig: ConfigImpl): Config
}
