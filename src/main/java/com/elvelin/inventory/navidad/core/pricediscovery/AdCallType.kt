package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Ad call types: fixed price, dynamic or AdMob Pro.
 */
sealed interface AdCallType {
    /**
     * A fixed price ad call.
     *
     * @property floorPrice The floor price to use.
     */
    data class Fixed(val floorPrice: BigDecimal) : AdCallType

    /**
     * A dynamic price ad call used for price discovery.
     */
    data object Dynamic : AdCallType

    /**
     * A call to AdMob Pro to adjust the mediation group price.
     */
    data object AdMobPro : AdCallType
}
