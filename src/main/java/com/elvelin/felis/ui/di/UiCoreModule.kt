/*
 * Supplies UI bindings: an unscoped ScreenOrientationSensorImpl, built anew for every injection,
 * and a DisplayObstructions taken from FelisDisplayObstructions for the graph's FragmentActivity.
 */
package com.elvelin.felis.ui.di

import androidx.fragment.app.FragmentActivity

import com.elvelin.felis.ui.obstructions.DisplayObstructions
import com.elvelin.felis.ui.obstructions.FelisDisplayObstructions
import com.elvelin.felis.ui.orientation.ScreenOrientationSensor
import com.elvelin.felis.ui.orientation.ScreenOrientationSensorImpl

import dagger.Module
import dagger.Provides

@Module
interface UiCoreModule {

    companion object {
        @Provides
        fun provideScreenOrientationSensor(): ScreenOrientationSensor {
            return ScreenOrientationSensorImpl()
        }

        @Provides
        fun provideDisplayObstructions(activity: FragmentActivity): DisplayObstructions {
            // The instance comes from FelisDisplayObstructions.getInstance, not from
            // DisplayObstructionsModule's binding.
            return FelisDisplayObstructions.getInstance(activity)
        }
    }
}
