/*
 * Immutable width and height pair with value equality and copy.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

data class CreativeSize(
    val width: Int,
    val height: Int
)
