/*
 * Contract for producing the init telemetry event as a JSON string.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

interface InitPayloadBuilder {

    suspend fun build(): String
}
