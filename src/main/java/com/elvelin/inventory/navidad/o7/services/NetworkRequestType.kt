/*
 * HTTP methods that a NetworkingService fetch call can perform.
 */
package com.elvelin.inventory.navidad.o7.services

enum class NetworkRequestType {
    GET,
    POST
}
