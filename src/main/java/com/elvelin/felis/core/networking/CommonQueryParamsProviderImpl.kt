/*
 * Builds the common query parameter map for backend requests from the app key, environment and
 * device info, the current UID and the remote config. generateParams first blocks for the config's
 * client country code, then fills the map in a fixed order, logs it and merges
 * TestQueryParameters.addOnParameters on top.
 */
package com.elvelin.felis.core.networking

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.info.ScreenProperties
import com.elvelin.felis.core.info.UidProvider
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.felis.base.logger.`internal`
import com.elvelin.inventory.navidad.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class CommonQueryParamsProviderImpl @Inject constructor(
	private val context: Context,
	private val config: Config,
	private val environmentInfo: EnvironmentInfo,
	private val connectivityObserver: ConnectivityObserver
) : CommonQueryParamsProvider {
	@Throws(InterruptedException::class)
	override fun generateParams(): Map<String, Any?> {
		// runBlocking holds the calling thread until the suspending config read finishes; a null
		// config or missing code leaves cco null.
		val cco = runBlocking { config.getGeneral()?.clientCountryCode }

		// plus returns a new map in which add-on entries replace same-named keys built here.
		return buildMap {
			put("aK", AppKeyHolder.appKey)
			put("aV", environmentInfo.appVersionName)
			put("lV", "3.2.4")

			// The UID key is left out entirely while no UID is known.
			UidProvider.uid.value?.let {
				put(CommonQueryParamsProvider.PARAM_UID, it)
			}

			put("aId", environmentInfo.backendAppId)
			put("oV", environmentInfo.deviceInfo.osVersion)
			put("dM", environmentInfo.deviceInfo.model)
			// country code from the remote config wins over the device's one
			cco?.let { put("cCO", it) }
			// cCF is always present: with cco "DE" both cCO and cCF are DE, while with cco null
			// only cCF is sent, taken from the environment's country code.
			put("cCF", cco ?: environmentInfo.countryCode)

			put("sdk", environmentInfo.deviceInfo.osSdk.toString())

			// Logged inside buildMap, so the add-on parameters merged afterwards are not shown.
			Timber.`internal`("config").d("Request parameters: $this")
		}.plus(TestQueryParameters.addOnParameters)
	}

	private val anonymousIpType: String
		get() = when {
			connectivityObserver.isProxyInUse -> "p"
			connectivityObserver.isVpnInUse -> "v"
			else -> "n"
		}

	private fun addScreenSize(map: MutableMap<String, Any?>, screenSize: ScreenProperties) {
		map.put("dW", screenSize.width)
		map.put("dH", screenSize.height)

		map.put(
			"sSF", ResourcesCompat.getFloat(
				context.resources,
				R.dimen.felis_be_screen_scale_factor
			).toString()
		)

		val sSFa = String.format(
			Locale.ENGLISH,
			"%d,%d",
			screenSize.size,
			screenSize.dpi
		)
		map.put("sSFa", sSFa)
	}
}
