package com.elvelin.sirius.api

/** Auction-valuation source for an AdInfo. */
enum class ValuationMethod {
    /**
     * States how the revenue value of an AdInfo was obtained.
     */
    ESTIMATED,
    PROVIDED,
    PRECISE,
    UNKNOWN,
}
