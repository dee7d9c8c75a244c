/*
 * Contract for loading, saving and clearing one stored InventoryConfig.
 */
package com.elvelin.inventory.navidad.a11.config.storage

import com.elvelin.inventory.navidad.o7.config.InventoryConfig

interface A11ConfigPersistence {

    fun load(): InventoryConfig?

    fun save(config: InventoryConfig)

    fun clear()
}
