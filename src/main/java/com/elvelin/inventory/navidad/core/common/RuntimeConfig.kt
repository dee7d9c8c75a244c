package com.elvelin.inventory.navidad.core.common

import java.util.ArrayList

/**
 * Singleton store for configs or states of adapters or modules
 */
object RuntimeConfig {
    /**
     * Both members live for the whole process and hold no lock. Callers keep this flag and the
     * list consistent.
     */
    var isAnyAdapterTestModeActive = false
    val activeAdapterTestModes: MutableList<String> = ArrayList()
}
