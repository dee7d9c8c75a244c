package com.elvelin.inventory.api.errors

/**
 * Codes for errors occurring during anything network related.
 *
 * @suppress
 */
enum class NetworkCode(override val id: String) : MediationErrorCode {
    /**
     * The id "network.no_network" is distinct from ConfigCode's "config.fetch.no_network", so the
     * two stay apart.
     */
    NO_NETWORK("network.no_network"),
}
