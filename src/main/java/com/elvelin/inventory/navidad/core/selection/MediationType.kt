/*
 * Enumerates three fixed mediation types, in declaration order.
 */
package com.elvelin.inventory.navidad.core.selection

internal enum class MediationType {
    O7,
    LEVELPLAY,
    MAX,
}
