package com.elvelin.inventory.renderer.utils.ui

import android.view.View
import android.view.ViewGroup

/**
 * A shorthand for removing a view from parent. If the view has no parent, it will do nothing.
 */
internal fun View?.removeFromParent() =
    (this?.parent as? ViewGroup)?.removeView(this)
