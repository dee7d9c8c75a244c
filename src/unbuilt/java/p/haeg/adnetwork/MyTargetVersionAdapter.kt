/*
 * Reports the MyTarget SDK version by reading the VERSION field of MyTargetVersion, and treats the
 * SDK as available when that class can be found.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.my.target.common.MyTargetVersion

class MyTargetVersionAdapter : AdSdkAdapter() {
    override val sdkSource: AdSdk = AdSdk.MYTARGET

    override fun getVersion(): String {
        return VersionReader.read(MyTargetVersion::class.java, "VERSION")
    }

    override fun isSdkAvailable(): Boolean {
        return isClassAvailable("com.my.target.common.MyTargetVersion")
    }
}
