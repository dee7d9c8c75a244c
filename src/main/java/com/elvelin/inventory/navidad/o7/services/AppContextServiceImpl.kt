package com.elvelin.inventory.navidad.o7.services

import com.elvelin.felis.core.info.EnvironmentInfo
import javax.inject.Inject
import javax.inject.Singleton

// Exposes the EnvironmentInfo received via dependency injection.
@Singleton
class AppContextServiceImpl @Inject constructor(
    override val environmentInfo: EnvironmentInfo
) : AppContextService
