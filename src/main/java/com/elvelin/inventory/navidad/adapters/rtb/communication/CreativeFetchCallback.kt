package com.elvelin.inventory.navidad.adapters.rtb.communication

/**
 * Interface for handling the result of fetching creative content.
 */
interface CreativeFetchCallback {
    /**
     * Called when the creative is successfully fetched.
     *
     * @param content The content of the fetched creative.
     */
    fun onCreativeFetchSuccess(content: String)

    /**
     * Called when the creative fetch fails.
     *
     * @param error The error message.
     */
    fun onCreativeFetchFailure(error: String)
}
