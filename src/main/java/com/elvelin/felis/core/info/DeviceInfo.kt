/*
 * Contract for reading device, OS, memory, screen, battery and WebView details; only the UI scale
 * needs an Activity, and WebView info may be null.
 */
package com.elvelin.felis.core.info

import android.app.Activity

public interface DeviceInfo {
    public fun getApplicationUiScale(activity: Activity): Float

    public val cpuAbi: String

    public val model: String

    public val manufacturer: String

    public val totalMemory: Int

    public val osVersion: String

    public val osSdk: Int

    public val osFullVersion: String

    public val screenProperties: ScreenProperties

    public val batteryInfo: BatteryInfo

    public val webViewInfo: WebViewInfo?
}
