/*
 * Binds ApplicationStateImpl as ApplicationState, so there is one shared instance per FelisScope
 * component.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.applicationstate.ApplicationStateImpl
import dagger.Binds
import dagger.Module

@Module
abstract class AppStateModule {

    @FelisScope
    @Binds
    internal abstract fun bindAppState(appState: ApplicationStateImpl): ApplicationState
}
