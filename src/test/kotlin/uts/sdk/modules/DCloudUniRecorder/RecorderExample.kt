/*
 * Drives the recorder from the command line under Robolectric, running a comma-separated script
 * taken from system properties. listen logs every callback through the given function. focus calls
 * the listener from the latest audio-focus request on the shadow AudioManager, so it needs an
 * earlier start. idle advances the main looper clock, which runs timers posted to it.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import android.media.AudioManager
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

fun listen(manager: RecorderManager, log: (String) -> Unit) = manager.apply {
    onStart { log("onStart $it") }
    onPause { log("onPause $it") }
    onResume { log("onResume $it") }
    onStop { log("onStop ${it.tempFilePath}") }
    onError { log("onError ${it.errSubject} ${it.errCode} ${it.errMsg}") }
    onInterruptionBegin { log("onInterruptionBegin $it") }
    onInterruptionEnd { log("onInterruptionEnd $it") }
}

/**
 * Only the most recent focus request is used, so this acts on the session that requested focus
 * last.
 */
fun focus(change: Int) = audioManager().lastAudioFocusRequest.listener.onAudioFocusChange(change)

fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

fun audioManager() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))

@RunWith(RobolectricTestRunner::class)
class RecorderExample {
    @Test
    fun run() {
        // The permission is granted unless the property is set to "denied", which lets the 1107601
        // path be exercised.
        if (System.getProperty("permission") != "denied") shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val manager = listen(getRecorderManager(), ::println)
        // For example, "start,wait=3000,stop" starts, advances the clock by 3000 ms, then stops;
        // an unset property splits into one empty step, which matches no case.
        for (step in System.getProperty("steps", "").split(",")) {
            println(step)
            when (step.substringBefore("=")) {
                "start" -> manager.start(RecorderManagerStartOptions(System.getProperty("format"), System.getProperty("duration")?.toInt()))
                "pause" -> manager.pause()
                "resume" -> manager.resume()
                "stop" -> manager.stop()
                "wait" -> idle(step.substringAfter("=").toLong())
                "interrupt" -> focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                "regain" -> focus(AudioManager.AUDIOFOCUS_GAIN)
            }
        }
    }
}
