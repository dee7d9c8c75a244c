package com.elvelin.sirius.api

import android.app.Activity
import android.view.View

/** MREC ad view. */
interface MrecAd {
    /**
     * Receives lifecycle callbacks; unlike the full-screen formats there is no closed callback.
     */
    var listener: MrecAdListener?

    var bestLoadedAdListener: BestLoadedAdListener?
    val bestLoadedAd: AdInfo?

    var customParameters: Map<String, Any>?

    /** Presentable MREC view. */
    val view: View

    /** Start loading. */
    fun load(activity: Activity)

    /** Present a loaded ad. */
    fun show(activity: Activity)
}
