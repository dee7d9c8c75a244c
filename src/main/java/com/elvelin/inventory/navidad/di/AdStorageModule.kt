/*
 * Supplies one shared AdStorageControllerRegistry, built from three factories that the graph
 * resolves itself: a default controller factory plus factories for banner and MREC storage.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
internal object AdStorageModule {

    /**
     * Singleton scope means every consumer of the registry in this component gets the same
     * instance and the same three factories.
     */
    @Provides
    @Singleton
    fun provideAdStorageControllerRegistry(
        defaultFactory: AdStorageControllerImpl.Factory,
        bannerFactory: BannerAdStorageController.Factory,
        mrecFactory: MrecAdStorageController.Factory,
    ): AdStorageControllerRegistry {
        return AdStorageControllerRegistry(
            defaultControllerFactory = defaultFactory,
            bannerControllerFactory = bannerFactory,
            mrecControllerFactory = mrecFactory,
        )
    }
}
