/*
 * Declares one hook that receives an AppServices instance and returns nothing.
 */
package com.elvelin.inventory.navidad.spi

import com.elvelin.inventory.navidad.AppServices

interface NavidadInventoryProvider {
    fun provideProxyFactories(appServices: AppServices)
}
