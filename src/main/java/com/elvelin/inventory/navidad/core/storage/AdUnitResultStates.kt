/*
 * Ad unit states; the state comparator sorts higher priorities first, EXPIRED last.
 */
package com.elvelin.inventory.navidad.core.storage

enum class AdUnitResultStates(val priority: Int) {
    READY(10),
    DISPLAYED(20),
    ENDING(30),
    COMPLETED(2),
    EXPIRED(1),
}
