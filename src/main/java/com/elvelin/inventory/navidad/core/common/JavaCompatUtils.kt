package com.elvelin.inventory.navidad.core.common

import com.elvelin.inventory.navidad.o7.services.PersistenceService
import kotlinx.coroutines.runBlocking

/**
 * Utility method to enable Java consumers to read global user country code.
 */
public fun PersistenceService.getUserCountryCodeBlocking(): String? = runBlocking { getUserCountryCode() }
