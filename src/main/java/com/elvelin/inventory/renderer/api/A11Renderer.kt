/*
 * Exposes the renderer library through one object: logger registration goes to RendererLogger, and
 * the factory methods build the renderers. @JvmStatic lets Java callers use these without
 * INSTANCE.
 */
package com.elvelin.inventory.renderer.api

import com.elvelin.inventory.renderer.internal.EmbeddedRendererImpl
import com.elvelin.inventory.renderer.internal.FullscreenRendererImpl
import com.elvelin.inventory.renderer.utils.logger.RendererLogger
import kotlin.jvm.JvmStatic

public object A11Renderer {

    @JvmStatic
    public fun addLogger(logger: Logger): Unit = RendererLogger.addLogger(logger)

    @JvmStatic
    public fun removeLogger(logger: Logger): Unit = RendererLogger.removeLogger(logger)

    /**
     * Each call returns a new, independent instance, so separate renderers share no load or show
     * state.
     */
    @JvmStatic
    public fun createEmbeddedRenderer(): EmbeddedRenderer = EmbeddedRendererImpl()

    @JvmStatic
    public fun createFullscreenRenderer(): FullscreenRenderer = FullscreenRendererImpl()

    @JvmStatic
    public fun getVersion(): String = "0.9.7"
}
