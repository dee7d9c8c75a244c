/*
 * Game wall grid ad unit that sends loading to the selector controller and showing to the
 * full-page display controller. On construction it makes the selector the display's show lifecycle
 * listener, so shows are reported back to selection. Both load and show set the given activity on
 * the selector before going on.
 */
package com.elvelin.inventory.navidad.ads.gamewallgrid

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdIconData
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.display.FullpageAdDisplayController
import com.elvelin.inventory.navidad.core.selection.AdSelectorController

class GameWallGridAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: AdSelectorController,
    private val displayController: FullpageAdDisplayController,
) : AdType.GameWallGrid {

    /**
     * Null when the selector is not the game wall grid subclass; isEnabled then returns false and
     * iconData is empty.
     */
    private val gameWallGridAdSelectorController = selectorController as? GameWallGridAdSelectorController

    init {
        // A hard cast, so constructing the unit throws if the selector does not implement
        // AdShowLifecycleListener.
        displayController.adShowLifecycleListener = selectorController as AdShowLifecycleListener
    }

    override suspend fun isEnabled(): Boolean {
        return gameWallGridAdSelectorController?.isEnabled() ?: false
    }

    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        selectorController.setActivity(activity)
        displayController.show(activity, o7AdsShowCallback)
    }

    /**
     * Holds at most one entry and is empty when no game wall grid ad is stored.
     */
    override val iconData: List<AdIconData>
        get() = listOfNotNull(
            gameWallGridAdSelectorController?.getIconData()
        )
}
