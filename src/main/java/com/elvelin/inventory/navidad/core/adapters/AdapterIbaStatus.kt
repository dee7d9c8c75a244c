/*
 * Three states of an adapter's IBA flag: unset, false or true.
 */
package com.elvelin.inventory.navidad.core.adapters

enum class AdapterIbaStatus {
    IBA_NOT_SET,
    IBA_SET_TO_FALSE,
    IBA_SET_TO_TRUE,
}
