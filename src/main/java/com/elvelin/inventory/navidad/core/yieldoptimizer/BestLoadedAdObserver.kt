package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.sirius.api.AdInfo

/**
 * Interface for announcing when a new [AdInfo] object is ready for use.
 */
fun interface BestLoadedAdObserver {
    /**
     * Called with the new best ad each time it changes, not once.
     */
    fun onBestLoadedAdChanged(bestAdInfo: AdInfo?)
}
