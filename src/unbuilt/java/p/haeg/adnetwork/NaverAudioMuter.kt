/*
 * Mutes audio in the Naver GFP SDK at most once per process. It copies the SDK's current
 * properties with muteAudio switched on and installs that copy.
 */
package p.haeg.adnetwork

import com.naver.gfpsdk.GfpSdk
import java.util.concurrent.atomic.AtomicBoolean

object NaverAudioMuter {

    private val muted = AtomicBoolean(false)

    fun muteAudio2() {
        try {
            // The flag is set only after a successful update. A missing class or a thrown
            // exception therefore leaves later calls free to try again.
            if (muted.get()) return
            if (ReflectionUtils.isClassPresent("com.naver.gfpsdk.GfpSdk")) {
                GfpSdk.setSdkProperties(
                    GfpSdk.getSdkProperties()
                        .buildUpon()
                        .muteAudio(true)
                        .build()
                )
                muted.set(true)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
