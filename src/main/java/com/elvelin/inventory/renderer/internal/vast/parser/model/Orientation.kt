/*
 * Maps screen orientation choices to integer codes: portrait 1, landscape 0, unspecified -1.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

enum class Orientation(var orientation: Int) {
  PORTRAIT(1),
  LANDSCAPE(0),
  UNSPECIFIED(-1)
}
