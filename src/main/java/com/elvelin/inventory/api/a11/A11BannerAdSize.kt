/*
 * Sealed set of banner sizes a caller can request: fixed 320 by 50 dp, anchored adaptive or inline
 * adaptive, each also usable as a modal ad size.
 */
package com.elvelin.inventory.api.a11

public sealed interface A11BannerAdSize : A11ModalAdSize {

    public data object Standard : A11BannerAdSize {

        public const val WIDTH_DP = 320

        public const val HEIGHT_DP = 50

    }

    public data class AnchoredAdaptive(

        public val widthDp: Int? = null,

        ) : A11BannerAdSize {

        init {

            // A null width passes, while 0 or a negative width throws IllegalArgumentException.
            require(widthDp == null || widthDp > 0) {

                "widthDp must be > 0 when provided"

            }

        }

    }

    public data class InlineAdaptive @JvmOverloads constructor(

        public val widthDp: Int? = null,

        public val maxHeightDp: Int? = null,

    ) : A11BannerAdSize

}
