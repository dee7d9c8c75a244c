package com.elvelin.felis.core.info

/**
 * Helper class to hold screen properties.
 * @param width The width of the screen.
 * @param height The height of the screen.
 * @param size The size of the screen.
 * @param dpi The dpi of the screen.
 */
public data class ScreenProperties (
    public val width: Int,
    public val height: Int,
    public val size: Int,
    public val dpi: Int,
)
