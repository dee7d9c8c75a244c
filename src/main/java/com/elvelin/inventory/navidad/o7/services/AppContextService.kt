/*
 * Contract that exposes the EnvironmentInfo to code needing environment details.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.felis.core.info.EnvironmentInfo

interface AppContextService {

  val environmentInfo: EnvironmentInfo
}
