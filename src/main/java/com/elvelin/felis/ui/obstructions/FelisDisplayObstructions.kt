/*
 * Gets the DisplayObstructions for an activity from an ActivityCache keyed by that activity. It
 * supplies a builder that creates one through the Dagger component from the core component and the
 * activity.
 */
package com.elvelin.felis.ui.obstructions

import android.app.Activity
import com.elvelin.felis.core.di.FelisCoreComponent
import com.elvelin.felis.core.util.ActivityCache
import com.elvelin.felis.ui.di.DaggerDisplayObstructionsComponent

/**
 * Provides display obstruction data
 */
object FelisDisplayObstructions {

    private val cache = ActivityCache<DisplayObstructions>()

    fun getInstance(activity: Activity): DisplayObstructions {
        return cache.get(activity) {
            DaggerDisplayObstructionsComponent.factory()
                .create(FelisCoreComponent.getInstance(), activity)
                .displayObstructions
        }
    }
}
