/*
 * Fixed 300 by 250 dp MREC size, usable where a modal ad size is expected.
 */
package com.elvelin.inventory.api.a11

public data object A11MrecSize : A11ModalAdSize {

    public const val WIDTH_DP: Int = 300

    public const val HEIGHT_DP: Int = 250

}
