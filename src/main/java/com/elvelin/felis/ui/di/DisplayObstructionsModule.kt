/*
 * Wires the obstruction lookup for the UI component. DisplayObstructions resolves to
 * DisplayObstructionsImpl, and a single ObstructionProvider request resolves to
 * ChainObstructionsProvider. A separate binding supplies an ordered list of five providers.
 */
package com.elvelin.felis.ui.di

import com.elvelin.felis.core.config.Config
import com.elvelin.felis.ui.obstructions.DisplayObstructions
import com.elvelin.felis.ui.obstructions.DisplayObstructionsImpl
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider
import com.elvelin.felis.ui.obstructions.provider.ChainObstructionsProvider
import com.elvelin.felis.ui.obstructions.provider.ConfigObstructionsProvider
import com.elvelin.felis.ui.obstructions.provider.DefaultObstructionsProvider
import com.elvelin.felis.ui.obstructions.provider.ManufacturerObstructionsProvider

import dagger.Binds
import dagger.Module
import dagger.Provides

@Module
internal interface DisplayObstructionsModule {

    @Binds
    fun bindDisplayObstructions(
        implementation: DisplayObstructionsImpl,
    ): DisplayObstructions

    /**
     * Anyone injecting one ObstructionProvider receives the chain rather than any single provider
     * from the list.
     */
    @Binds
    fun bindObstructionsProviderChain(
        implementation: ChainObstructionsProvider,
    ): ObstructionProvider

    @Module
    companion object {
        @Provides
        fun provideObstructionProvidersList(
            config: Config,
            androidApiObstructionsProvider: AndroidApiObstructionsProvider,
            manufacturerObstructionsProvider: ManufacturerObstructionsProvider,
            defaultObstructionsProvider: DefaultObstructionsProvider,
        ): List<ObstructionProvider> {
            // The order is fixed: config with true first, then the Android API and manufacturer
            // providers, then config with false, and the default provider last. The two config
            // entries share the same Config and differ only in the flag.
            return listOf(
                ConfigObstructionsProvider(config, true),
                androidApiObstructionsProvider,
                manufacturerObstructionsProvider,
                ConfigObstructionsProvider(config, false),
                defaultObstructionsProvider,
            )
        }
    }
}
