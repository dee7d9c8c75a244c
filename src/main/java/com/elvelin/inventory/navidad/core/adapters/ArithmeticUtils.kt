/*
 * Returns the receiver, or value when the receiver is null.
 */
package com.elvelin.inventory.navidad.core.adapters

fun <T : Number> T?.orDefault(value: T): T = this ?: value
