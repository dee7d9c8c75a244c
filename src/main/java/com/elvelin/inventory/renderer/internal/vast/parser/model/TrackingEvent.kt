/*
 * Names the VAST tracking events and the exact string each is written as in the XML, with a lookup
 * from that string back to the enum value.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

enum class TrackingEvent(val event: String) {
  CREATIVE_VIEW("creativeView"),
  START("start"),
  FIRST_QUARTILE("firstQuartile"),
  MIDPOINT("midpoint"),
  THIRD_QUARTILE("thirdQuartile"),
  COMPLETE("complete"),
  SKIP("skip"),
  MUTE("mute"),
  UNMUTE("unmute"),
  PAUSE("pause"),
  RESUME("resume"),
  REWIND("rewind"),
  FULLSCREEN("fullscreen"),
  EXPAND("expand"),
  COLLAPSE("collapse"),
  CLOSE("close"),
  ACCEPT_INVITATION("acceptInvitation");

  companion object {
    /**
     * Case-sensitive linear search over all entries: "start" gives START, while "Start" or an
     * unknown name gives null.
     */
    fun getTrackingEventForValue(value: String): TrackingEvent? {
      return entries.find { it.event == value }
    }
  }
}
