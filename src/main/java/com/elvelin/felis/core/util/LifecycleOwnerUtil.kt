/*
 * Runs the given delegate when the owner's lifecycle is destroyed, by adding a
 * DefaultLifecycleObserver.
 */
package com.elvelin.felis.core.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner.addOnDestroyedCallback(delegate: () -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = delegate()
    })
}
