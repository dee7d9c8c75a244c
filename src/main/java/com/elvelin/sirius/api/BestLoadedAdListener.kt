package com.elvelin.sirius.api

/** Callback for notifications about the best currently loaded ad. */
interface BestLoadedAdListener {

    /** Triggered when the best loaded ad changes. */
    fun onBestLoadedAdChanged(adInfo: AdInfo?)
}
