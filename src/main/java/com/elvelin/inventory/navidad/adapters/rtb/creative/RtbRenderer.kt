/*
 * Contract for loading an RTB creative into an activity, showing it fullscreen through
 * renderCreative or as a view from getCreativeView, and releasing it with cleanUp.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import android.app.Activity
import android.view.View
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext

interface RtbRenderer {
    fun loadCreative(
        rtbContext: RtbContext,
        activity: Activity,
        callback: RtbCreativeLoadCallback
    )
    fun renderCreative(callback: RtbCreativeRenderCallback)
    fun getCreativeView(rtbCreativeRenderCallback: RtbCreativeRenderCallback): View?
    fun cleanUp()
}
