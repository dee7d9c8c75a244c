/*
 * Bundles the display and selection modules under one includable module.
 */
package com.elvelin.inventory.navidad.di

import dagger.Module

@Module(
    includes = [
        AdDisplayModule::class,
        AdSelectionModule::class
    ]
)
internal interface AdUnitModule {

}
