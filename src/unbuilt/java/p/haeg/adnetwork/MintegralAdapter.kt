/*
 * Describes Mintegral to the SDK registry: presence is detected by looking up the MBConfiguration
 * class by name, and the version is read from its static SDK_VERSION field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

class MintegralAdapter : AdSdkAdapter() {

    override val sdk: AdSdk = AdSdk.MINTEGRAL

    override fun getVersion(): String = getSdkVersion()

    /**
     * Check if MBridge SDK classes are present
     */
    override fun isSdkPresent(): Boolean {
        return ClassUtils.isClassLoaded("com.mbridge.msdk.out.MBConfiguration")
    }

    companion object {
        fun getSdkVersion(): String {
            return try {
                // A version with underscores keeps only the part after the first one, so "a_1.2_b"
                // gives "1.2"; any exception is logged and "0" is returned.
                ReflectionUtils.readStaticString(MBConfiguration::class.java, "SDK_VERSION").let { version ->
                    if (!version.contains("_")) version else version.split("_")[1]
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
                "0"
            }
        }
    }
}
