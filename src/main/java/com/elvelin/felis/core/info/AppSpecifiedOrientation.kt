/*
 * Two fixed orientation choices, each carrying its lowercase string value.
 */
package com.elvelin.felis.core.info

public enum class AppSpecifiedOrientation(
    public val value: String,
) {
    PORTRAIT(
        value = "portrait",
    ),
    LANDSCAPE(
        value = "landscape",
    ),
}
