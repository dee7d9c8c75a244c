/*
 * Base for adapter factories that match by a network id and a set of supported implementations.
 */
package com.elvelin.inventory.navidad.core.factories

import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls

abstract class BaseAdAdapterFactory : AdAdapterFactory {
    abstract val factoryImplementations: Set<AdAdapterFactoryImpls>
    abstract val adNetworkId: String?

    override fun isMatchingFactory(
        adNetworkId: String,
        implementation: AdAdapterFactoryImpls
    ): Boolean {
        // A subclass with no network id never matches, whatever is asked.
        if (this.adNetworkId == null) {
            logger().debug("No network was defined.")
            return false
        }
        // The id comparison ignores case, so "ABC" matches "abc", and the implementation must also
        // be in factoryImplementations.
        return this.adNetworkId.equals(adNetworkId, true) && factoryImplementations.contains(implementation)
    }
}
