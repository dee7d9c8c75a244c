package com.elvelin.inventory.navidad.a11.telemetry.delivery

object TelemetryUrl {

    /**
     * Builds a full telemetry endpoint URL.
     *
     * @param baseUrl The base domain for the target endpoint.
     * @param path The specific endpoint a client is interested in hitting.
     * @param isChildDirected (Optional) Whether app content should be handled as child-directed.
     */
    fun build(baseUrl: String, path: String, isChildDirected: Boolean? = null): String {
        val base = baseUrl.trimEnd('/') + path
        // The cD query parameter is only appended when isChildDirected is set.
        return if (isChildDirected != null) "$base?cD=$isChildDirected" else base
    }
}
