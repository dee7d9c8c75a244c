/*
 * Declares the contract for a selection step that loads one ad through an adapter and reports how
 * the attempt ended as a state. The caller runs load and gets a state back. preLoad has an empty
 * default body, while postLoaded and cleanUp are separate calls that each implementation defines.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext

interface AdSelectorProcessor {

    enum class Types {
        COMMON,
        HB_LOADER,
        HB_RENDERER,
        TAIL_MEDIATION,
        HB_PRE_LOADER
    }

    enum class States {
        ACTIVE,
        LOADED,
        FAILED,
        TIMEOUT,
        STOPPED,
        NO_FILL,
        ERROR,
        WAIT
    }

    val adAdapter: AdAdapter
    val adUnit: AdUnits
    val type: Types

    var creativeApis: List<CreativeApi>?

    fun preLoad(
        selectionContext: SelectionContext,
        selControllerCtx: SelectorControllerContext,
        activity: Activity,
        idx: Int
    ) {}

    /**
     * Returns the state the attempt ended in. The controller context, extension map, pre-cached
     * processor, floor price and adjustment factor may each be null.
     */
    fun load(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): States

    fun postLoaded()

    fun cleanUp()
}
