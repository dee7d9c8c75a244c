package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Extension of [AdCall] for type-specific behaviors and to accommodate additional output parameters.
 */
sealed interface AdCallOutputExt {
    /**
     * Extension for AdMob-specific behavior.
     *
     * @property ceil The waterfall ceiling price.
     */
    data class AdMob(val ceil: BigDecimal) : AdCallOutputExt

    /**
     * Extension for AdMob Pro-specific behavior.
     *
     * @property mediationGroupId The mediation group ID that the returned price is for.
     * @property mediationGroupPrice The mediation group price.
     */
    data class AdMobPro(val mediationGroupId: String, val mediationGroupPrice: BigDecimal) : AdCallOutputExt
}
