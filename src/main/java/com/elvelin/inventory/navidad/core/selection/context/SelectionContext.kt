/*
 * Snapshot of one selection step: position, iteration, flags and ad type. Two values are computed
 * on each read from the storage controller and from the controller context.
 */
package com.elvelin.inventory.navidad.core.selection.context

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.core.storage.AdStorageController

data class SelectionContext(
    val position: Int = 0,
    val iteration: Int = 0,
    val isConditionMet: Boolean = false,
    val currentLoadedAdsNumber: Int = 0,
    val selectorControllerContext: SelectorControllerContext,
    val adSelectorId: String?,
    private val adStorageController: AdStorageController,
    val isAlreadyNoConnectionFilteredAdapter: Boolean = false,
    val adType: AdTypes,
    val selectionIdOverride: Long? = null
) {

    /**
     * This is not captured at construction. Copies made with copy() share the same controller, so
     * every read reflects the current storage.
     */
    val currentStorageSize: Int
        get() = adStorageController.storageSize

    /**
     * A non-null override such as 42 wins. When the override is null, the controller context's
     * selectionId is used.
     */
    val selectionId: Long
        get() = selectionIdOverride ?: selectorControllerContext.selectionId
}
