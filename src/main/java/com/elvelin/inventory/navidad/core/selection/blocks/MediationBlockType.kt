/*
 * Names the four block kinds, each with a lowercase string identifier.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

enum class MediationBlockType(val type: String) {
    HB_BIDDING("hb_bidding"),
    SDK_WATERFALL("sdk_waterfall"),
    TAIL_MEDIATION("tail_mediation"),
    OFFLINE("offline")
    ;
}
