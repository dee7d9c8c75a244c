/*
 * Exposes one readable and writable nullable variant string.
 */
package com.elvelin.inventory.navidad.a11.config.storage

interface A11ConfigVariantStore {
    var variant: String?
}
