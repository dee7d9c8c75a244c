package com.elvelin.example

import android.app.Application
import androidx.work.Configuration
import com.elvelin.stubs.adserver.AdServerStandIn

/**
 * The example host app: its Application starts the stand-in ad server (stubs/), which plays the
 * config, RTB and telemetry servers that the SDK talks to.
 */
class ExampleApp : Application(), Configuration.Provider {
    lateinit var adServer: AdServerStandIn

    /** The SDK refreshes its config with WorkManager, which a host app initialises on demand. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        adServer = AdServerStandIn().start()
        say("ad server stand-in: config at ${adServer.configHostUrl()}, RTB at ${adServer.rtbUrl()}")
    }
}

/** Everything the example hears is printed as it comes. */
fun say(line: String) = println("[example] $line")
