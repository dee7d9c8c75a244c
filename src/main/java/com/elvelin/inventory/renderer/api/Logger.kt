/*
 * Log sink that callers register through A11Renderer.addLogger to receive tagged messages.
 */
package com.elvelin.inventory.renderer.api

public interface Logger {

	public fun log(priority: Int, tag: String, message: String)

}
