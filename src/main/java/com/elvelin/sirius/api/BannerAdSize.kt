package com.elvelin.sirius.api

public sealed interface BannerAdSize {
    /** Standard banner size. */
    public data object Standard : BannerAdSize

    /** Anchored adaptive banner. [widthDp] is optional and must be > 0 when provided. */
    public data class AnchoredAdaptive(
        public val widthDp: Int? = null,
    ) : BannerAdSize {
        /**
         * A null width means the width is not fixed by the caller.
         */
        init {
            if (widthDp != null) {
                // Zero or negative widths throw IllegalArgumentException at construction.
                require(widthDp > 0) { "widthDp must be > 0 when provided" }
            }
        }
    }

    /** Inline adaptive banner. [widthDp] and [maxHeightDp] are optional and must be > 0 when provided. */
    public data class InlineAdaptive @JvmOverloads constructor(
        public val widthDp: Int? = null,
        public val maxHeightDp: Int? = null,
    ) : BannerAdSize {
        /**
         * Each dimension is checked independently; either or both may stay null.
         */
        init {
            if (widthDp != null) {
                require(widthDp > 0) { "widthDp must be > 0 when provided" }
            }
            if (maxHeightDp != null) {
                // A max height of 0 is rejected just like a negative one.
                require(maxHeightDp > 0) { "maxHeightDp must be > 0 when provided" }
            }
        }
    }
}
