/*
 * Receives events after an RTB creative is shown: success or failure, clicks, close and
 * completion, plus collapse and expand, which do nothing by default.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors

interface RtbCreativeRenderCallback {
    fun onCreativeRenderSuccess()
    fun onCreativeRenderFailure(adapterShowError: AdAdapterShowErrors, errorMessage: String)
    fun onCreativeRenderClicked()
    fun onCreativeRenderClosed()

    fun onCreativeRenderCollapsed() {}
    fun onCreativeRenderExpanded() {}
    fun onCreativeRenderCompleted()
}
