package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

/** Identifies one ad call of the cacher. */
typealias AdCallID = String
