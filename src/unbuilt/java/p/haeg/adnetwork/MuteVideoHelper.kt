/*
 * Mutes Inneractive video once, through ActionRunner. The shared flag is set only after the mute
 * call, so later runs return early. If the class is absent the flag stays false, and each later
 * run checks again.
 */
package p.haeg.adnetwork

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import java.util.concurrent.atomic.AtomicBoolean

object MuteVideoHelper {

    private val muteVideoFlag = AtomicBoolean(false)

    fun runMuteVideo(): Unit? {
        return ActionRunner.execute(MuteVideoAction)
    }

    fun getMuteVideoFlag(): AtomicBoolean {
        return muteVideoFlag
    }
    object MuteVideoAction : () -> Unit {
        override fun invoke() {
            mute()
        }
        private fun mute() {
            if (getMuteVideoFlag().get()) return
            if (ClassUtils.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdManager")) {
                InneractiveAdManager.setMuteVideo(true)
                getMuteVideoFlag().set(true)
            }
        }
    }
}
