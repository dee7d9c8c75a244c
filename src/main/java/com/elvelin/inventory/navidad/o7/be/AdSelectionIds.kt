/*
 * Pairs each ad selection constant with its lowercase system name.
 */
package com.elvelin.inventory.navidad.o7.be

/**
 * Ad selection IDs.
 */
enum class AdSelectionIds(val systemName: String) {
    HYBRID_MEDIATION_01("hybrid_mediation_01"),
}
