/*
 * Sealed root type that both the banner sizes and the MREC size implement.
 */
package com.elvelin.inventory.api.a11

public sealed interface A11ModalAdSize
