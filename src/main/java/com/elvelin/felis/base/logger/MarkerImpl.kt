/*
 * Plain Marker that holds only its name, as created and cached by MarkerFactory.
 */
package com.elvelin.felis.base.logger

internal class MarkerImpl(override val name: String): Marker
