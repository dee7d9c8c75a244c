@file:JvmName("RtbRequestMergerKt")

package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.elvelin.inventory.navidad.core.json.Json
import java.io.IOException

/**
 * Extension function to convert RTB request domain object to serialized JSON string
 */
@Throws(IOException::class)
fun RtbRequest.asString(): String? = Json.parser.toJson(RtbRequest::class.java, this)
