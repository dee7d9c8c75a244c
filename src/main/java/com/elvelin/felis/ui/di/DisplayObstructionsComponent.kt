/*
 * Dagger component that builds a DisplayObstructions for one Activity. It draws the rest of its
 * bindings from FelisCoreComponent and DisplayObstructionsModule.
 */
package com.elvelin.felis.ui.di

import android.app.Activity

import com.elvelin.felis.core.di.FelisCoreComponent
import com.elvelin.felis.ui.obstructions.DisplayObstructions

import dagger.BindsInstance
import dagger.Component

@Component(
    dependencies = [FelisCoreComponent::class],
    modules = [DisplayObstructionsModule::class],
)
@UiScope
internal interface DisplayObstructionsComponent {

    val displayObstructions: DisplayObstructions

    @Component.Factory
    interface Factory {
        /**
         * The Activity is bound directly, and each create call yields a separate graph with its
         * own UiScope instances.
         */
        fun create(
            felisCoreComponent: FelisCoreComponent,
            @BindsInstance activity: Activity,
        ): DisplayObstructionsComponent
    }
}
