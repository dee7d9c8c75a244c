/*
 * Named tag that TimberLogger writes in front of a message as "name: msg".
 */
package com.elvelin.felis.base.logger

interface Marker {
    val name: String
}
