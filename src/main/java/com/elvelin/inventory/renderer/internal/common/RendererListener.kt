/*
 * Adapts the public embedded and fullscreen listener types to one internal RendererListener so
 * renderer code can report events through a single interface. Each adapter method writes a debug
 * line under the API log tag, prefixed with the adapter's name, and then forwards the event to the
 * wrapped public listener. The two adapters differ in a few events. The embedded adapter logs
 * onClosed but does not forward it. The fullscreen adapter leaves onExpanded and onCollapsed with
 * the interface's empty defaults, so these events are neither logged nor forwarded there.
 */
package com.elvelin.inventory.renderer.internal.common

import com.elvelin.inventory.renderer.api.EmbeddedRendererListener
import com.elvelin.inventory.renderer.api.FullscreenRendererListener
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.utils.logger.RLog

internal interface RendererListener {

    fun onLoaded()

    fun onLoadFailed(error: RendererError)

    fun onShown()

    fun onShowFailed(error: RendererError)

    fun onClicked()

    fun onCompleted()

    fun onClosed()

    /**
     * Expand and collapse have empty default bodies, so an implementation that does not override
     * them silently drops these events.
     */
    fun onExpanded() { }

    fun onCollapsed() { }

    companion object {

        /**
         * Kotlin chooses between the two create overloads by the static type of the argument. An
         * EmbeddedRendererListener produces this adapter.
         */
        fun create(embeddedRendererListener: EmbeddedRendererListener): RendererListener =
            object : RendererListener {

                override fun onLoaded() {
                    log("onLoaded")
                    embeddedRendererListener.onLoaded()
                }

                override fun onLoadFailed(error: RendererError) {
                    log("onLoadFailed error=$error")
                    embeddedRendererListener.onLoadFailed(error)
                }

                override fun onShown() {
                    log("onShown")
                    embeddedRendererListener.onShown()
                }

                override fun onShowFailed(error: RendererError) {
                    log("onShowFailed error=$error")
                    embeddedRendererListener.onShowFailed(error)
                }

                override fun onClicked() {
                    log("onClicked")
                    embeddedRendererListener.onClicked()
                }

                override fun onCompleted() {
                    log("onCompleted")
                    embeddedRendererListener.onCompleted()
                }

                // The event is logged but not passed on, so the embedded listener never hears a
                // close from this adapter.
                override fun onClosed() {
                    log("onClosed ignored for embedded renderer")
                }

                override fun onExpanded() {
                    log("onExpanded")
                    embeddedRendererListener.onExpanded()
                }

                override fun onCollapsed() {
                    log("onCollapsed")
                    embeddedRendererListener.onCollapsed()
                }

                // The bracketed prefix in the log line tells apart which adapter emitted it, since
                // both adapters log under the same tag.
                private fun log(msg: String) {
                    RLog.d(RLog.Tag.API, "[EmbeddedRendererListener] $msg")
                }
            }

        /**
         * A FullscreenRendererListener argument selects this overload. Every core event is
         * forwarded, including onClosed.
         */
        fun create(fullScreenRendererListener: FullscreenRendererListener): RendererListener =
            object : RendererListener {

                // super resolves to the interface's empty default, so this override behaves the
                // same as omitting it. Collapse is dropped without a log line.
                override fun onCollapsed() {
                    super.onCollapsed()
                }

                // Like onCollapsed, this only calls the empty default, so expand events are not
                // logged or forwarded here.
                override fun onExpanded() {
                    super.onExpanded()
                }

                override fun onLoaded() {
                    log("onLoaded")
                    fullScreenRendererListener.onLoaded()
                }

                override fun onLoadFailed(error: RendererError) {
                    log("onLoadFailed error=$error")
                    fullScreenRendererListener.onLoadFailed(error)
                }

                override fun onShown() {
                    log("onShown")
                    fullScreenRendererListener.onShown()
                }

                override fun onShowFailed(error: RendererError) {
                    log("onShowFailed error=$error")
                    fullScreenRendererListener.onShowFailed(error)
                }

                override fun onClicked() {
                    log("onClicked")
                    fullScreenRendererListener.onClicked()
                }

                override fun onCompleted() {
                    log("onCompleted")
                    fullScreenRendererListener.onCompleted()
                }

                override fun onClosed() {
                    log("onClosed")
                    fullScreenRendererListener.onClosed()
                }

                // Same logging scheme as the embedded adapter, with a different prefix so the two
                // can be distinguished in logs.
                private fun log(msg: String) {
                    RLog.d(RLog.Tag.API, "[FullscreenRendererListener] $msg")
                }
            }
    }
}
