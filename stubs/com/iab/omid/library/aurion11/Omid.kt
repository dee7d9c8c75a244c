// Stand-in: the OM measurement SDK (partner build under com.iab.omid.library.aurion11), not served by
// any registry. Only the members the renderer calls; written from those calls. It measures nothing.
package com.iab.omid.library.aurion11

import android.content.Context

object Omid {
    private var active = false

    @JvmStatic
    fun getVersion(): String = "1.0.0-aurion11"

    @JvmStatic
    fun isActive(): Boolean = active

    @JvmStatic
    fun activate(context: Context) {
        // Ignores the context and only sets the flag, whereas the real SDK initializes itself with
        // that context.
        active = true
    }
}
