/*
 * Analytics settings: a list of active group names and an optional reporting identifier.
 */
package com.elvelin.felis.core.config.domain

public data class Analytics(
    val activeGroups: List<String>,
    val reportingId: String?
)
