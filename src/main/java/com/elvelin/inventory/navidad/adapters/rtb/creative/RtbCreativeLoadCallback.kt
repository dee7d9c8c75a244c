/*
 * Receives the result of loading an RTB creative: success, or a load error with an optional
 * message.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors

interface RtbCreativeLoadCallback {
    fun onCreativeLoadSuccess()
    fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage : String?)
}
