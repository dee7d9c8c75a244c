package com.elvelin.inventory.api.errors

/**
 * Codes for errors occurring during or happening because of configuration fetching.
 *
 * @suppress
 */
enum class ConfigCode(override val id: String) : MediationErrorCode {
    /**
     * Every id here begins with "config."; fetch failures add the "config.fetch." prefix.
     */
    APP_KEY_MISMATCH("config.app_key_mismatch"),

    FETCH_TIMEOUT("config.fetch.timeout"),
    NO_NETWORK("config.fetch.no_network"),
    FETCH_HTTP_ERROR("config.fetch.http_error"),
    FETCH_FAILED_UNKNOWN("config.fetch.unknown"),
    FETCH_FAILED_IO("config.fetch.io"),

    PARSE_FAILED("config.parse.failed"),

    INVALID_HOST_URL("config.invalid_host_url"),
}
