/*
 * Converts remote-config device data into the DeviceInfo domain model. The public mapper builds a
 * DeviceInfo when either source field is present. Private helpers then check the obstruction
 * orientation, parse each rectangle string into an ObstructionArea, and translate the
 * notification-disable string into a DisabledNotifications value.
 */
package com.elvelin.felis.core.config.mapping

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.DeviceInfo
import com.elvelin.felis.core.config.domain.DisabledNotifications
import com.elvelin.felis.core.config.domain.DisplayObstructions
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.config.dto.DeviceInfoData
import com.elvelin.felis.core.config.dto.DisplayObstructionData
import com.elvelin.felis.core.logger.LogMarker

private const val SUPPORTED_DISPLAY_OBSTRUCTIONS_ORIENTATION = "PORTRAIT"

fun DeviceInfoData?.toDomainModel(): DeviceInfo? =
    if (this?.disableNotifications != null || this?.displayObstructionsInfo != null) {
        DeviceInfo(
            displayObstructions = mapDisplayObstructions(),
            disabledNotifications = mapDisabledNotifications(),
        )
    } else {
        null
    }

private fun DeviceInfoData?.mapDisplayObstructions(): DisplayObstructions? =
    this?.displayObstructionsInfo?.run {
        val orientation = this.orientation

        if (orientation != SUPPORTED_DISPLAY_OBSTRUCTIONS_ORIENTATION) {
            logger().error(LogMarker.remoteConfig, "Unsupported display obstructions orientation: '$orientation'")
            // Because run is inline, this returns from mapDisplayObstructions itself, so any
            // orientation other than PORTRAIT yields no obstructions at all.
            return null
        }

        // A list where every entry fails to parse collapses to null rather than to an empty
        // DisplayObstructions.
        obstructions.toDomainModel().takeUnless { it.isEmpty() }?.let {
            DisplayObstructions(
                obstructionAreas = it,
                isOverrideSdkApi = overrideApi,
            )
        }
    }

private fun List<DisplayObstructionData>.toDomainModel(): List<ObstructionArea> =
    map { area ->
        // The rectangle is given as four space-separated integers
        val rect = area.rectangle.split(" ").takeIf { it.size == 4 }

        // Splitting on a single space means "0 0 100 50" gives four parts and maps to an area. A
        // doubled space gives five parts, and that area is dropped without logging.
        rect?.let {
            try {
                ObstructionArea(
                    left = it[0].toInt(),
                    top = it[1].toInt(),
                    right = it[2].toInt(),
                    bottom = it[3].toInt(),
                    isTransparent = area.transparent,
                )
            } catch (e: NumberFormatException) {
                logger().error(LogMarker.remoteConfig, "Error while parsing display obstructions", e)
                // A bad number drops only this area; the remaining areas still map.
                null
            }
        }
    }.filterNotNull()

private fun DeviceInfoData?.mapDisabledNotifications(): DisabledNotifications =
    this?.disableNotifications?.let {
        // Matching is case-sensitive, so "all" or any unknown value maps to None, the same as a
        // missing field.
        when (it) {
            "NONE" -> DisabledNotifications.None
            "REMOTE" -> DisabledNotifications.Remote
            "LOCAL" -> DisabledNotifications.Local
            "ALL" -> DisabledNotifications.All
            else -> DisabledNotifications.None
        }
    } ?: DisabledNotifications.None
