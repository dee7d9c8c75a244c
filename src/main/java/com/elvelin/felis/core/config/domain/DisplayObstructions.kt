/*
 * Holds the list of obstruction areas together with the isOverrideSdkApi flag.
 */
package com.elvelin.felis.core.config.domain

public data class DisplayObstructions(
    val obstructionAreas: List<ObstructionArea>,
    val isOverrideSdkApi: Boolean
)
