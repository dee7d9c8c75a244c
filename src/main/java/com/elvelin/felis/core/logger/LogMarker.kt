/*
 * Gathers named logging markers in one object so callers share fixed marker names instead of
 * typing strings. Each property is a getter, so every read calls MarkerFactory.getMarker with its
 * name again rather than holding a stored marker.
 */
package com.elvelin.felis.core.logger

import com.elvelin.felis.base.logger.MarkerFactory

object LogMarker {
	val advertisingId
		get() = MarkerFactory.getMarker("AdvertisingId")
	val countryManager
		get() = MarkerFactory.getMarker("CountryManager")
	/**
	 * Being internal, this marker and the others so marked can be used only inside this module,
	 * while the public ones are open to any caller.
	 */
	internal val environmentInfo
		get() = MarkerFactory.getMarker("EnvironmentInfo")
	internal val uid
		get() = MarkerFactory.getMarker("UID")
	internal val remoteConfig
		get() = MarkerFactory.getMarker("RemoteConfig")
	val analytics
		get() = MarkerFactory.getMarker("Analytics")
	internal val session
		get() = MarkerFactory.getMarker("Session")
	val inventory
		get() = MarkerFactory.getMarker("Inventory")
	val inAppReview
		get() = MarkerFactory.getMarker("InAppReview")
	val inlineInstall
		get() = MarkerFactory.getMarker("InlineInstall")
	internal val installedApps
		get() = MarkerFactory.getMarker("InstalledApps")
	val heartbeat
		get() = MarkerFactory.getMarker("Heartbeat")
	val errorReporting
		get() = MarkerFactory.getMarker("ErrorReporting")
	val notifications
		get() = MarkerFactory.getMarker("Notifications")
	val gameWall
		get() = MarkerFactory.getMarker("GameWall")
	val largeScreen
		get() = MarkerFactory.getMarker("LargeScreen")
	val googlePc
		get() = MarkerFactory.getMarker("GooglePc")
	val fileManager
		get() = MarkerFactory.getMarker("FileManager")
	val audioFocus
		get() = MarkerFactory.getMarker("AudioFocus")
	val changeableIcon
		get() = MarkerFactory.getMarker("ChangeableIcon")
}
