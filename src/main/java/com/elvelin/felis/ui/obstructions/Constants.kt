/*
 * Logger marker that tags all display-obstruction log output.
 */
package com.elvelin.felis.ui.obstructions

import com.elvelin.felis.base.logger.Marker
import com.elvelin.felis.base.logger.MarkerFactory

val LOG_MARKER: Marker = MarkerFactory.getMarker("DisplayObstructions")
