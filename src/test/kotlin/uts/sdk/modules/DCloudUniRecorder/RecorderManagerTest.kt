/*
 * Tests the public RecorderManager under Robolectric by recording each callback as a string in
 * events. The underlying MediaRecorder is inspected through its shadow, and the main looper is
 * idled to fire the duration timers.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import android.media.AudioManager
import android.media.MediaRecorder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecorderManagerTest {
    /**
     * Permission is granted as the test object is built, so every test starts with it; the error
     * test revokes it itself.
     */
    private val app = RuntimeEnvironment.getApplication().also { shadowOf(it).grantPermissions(Manifest.permission.RECORD_AUDIO) }
    private val events = ArrayList<String>()
    private val manager = listen(getRecorderManager()) { events.add(it) }

    private fun start(format: String? = null, duration: Number? = null) = manager.start(RecorderManagerStartOptions(format, duration))

    /**
     * This reads the recorder of the current session and throws if none was stored.
     */
    private fun recorder() = shadowOf(RECORDER_MANAGER!!.recorder)

    @Test
    fun recordsIntoACacheFileInAnyCase() {
        // Stopping before any start adds no event, which the later assertion on exactly two events
        // confirms.
        manager.stop()
        start()
        val recorder = recorder()
        assertEquals(listOf(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC),
            listOf(recorder.audioSource, recorder.outputFormat, recorder.audioEncoder))
        manager.stop()
        // With no format given, the file is an .aac under cacheDir/uni-recorder/ named by digits
        // only.
        assertEquals(listOf("onStart {}", "onStop " + recorder.outputPath), events)
        assert(recorder.outputPath.matches(Regex(Regex.escape("${app.cacheDir}/uni-recorder/") + "\\d+\\.aac")))
        start("AAC")
        assert(recorder().outputPath.endsWith(".aac"))
        start("amr")
        assertEquals(listOf(MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.AudioEncoder.AMR_NB), recorder().run { listOf(outputFormat, audioEncoder) })
    }

    @Test
    fun stopsAfterTheDurationCutTo600000UnlessStopped() {
        start(duration = 3000)
        // At 2999 ms only onStart is logged; one more millisecond fires the stop, giving 2 events.
        idle(2999)
        assertEquals(1, events.size)
        idle(1)
        start(duration = 900000)
        // 900000 is cut to 600000: after 599999 ms there are 3 events, and the next millisecond
        // adds the fourth.
        idle(599999)
        assertEquals(3, events.size)
        idle(1)
        start(duration = 3000)
        manager.stop()
        start()
        // Events go from 4 to 5 (start), 6 (stop) and 7 (start), and stay at 7 after 3000 ms, so
        // the stopped session's timer was cleared.
        idle(3000)
        assertEquals(7, events.size)
    }

    @Test
    fun pausesAndResumes() {
        start(duration = 3000)
        idle(1000)
        manager.pause()
        idle(3000)
        manager.resume()
        // The paused 3000 ms do not count: 1000 before pause plus 2000 after resume reach the 3000
        // ms duration.
        idle(1999)
        assertEquals(listOf("onStart {}", "onPause {}", "onResume {}"), events)
        idle(1)
        assertEquals(4, events.size)
    }

    @Test
    fun errorsReachOnErrorAndStartNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        start()
        // The extra millisecond checks that a denied start posts no timer.
        idle(1)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        start("mp3")
        start()
        // A media error reports 1107606, and no stop follows within 59999 ms.
        recorder().errorListener.onError(null, MediaRecorder.MEDIA_ERROR_SERVER_DIED, 0)
        idle(59999)
        assertEquals(listOf("onError uni-recorder 1107601 No microphone permissions.", "onError uni-recorder 1107605 This audio format is not supported.",
            "onStart {}", "onError uni-recorder 1107606 Other errors."), events)
        RECORDER_MANAGER = null
        // Starting again after clearing the shared field must not throw.
        start()
    }

    @Test
    fun focusLossInterruptsAndGainEndsIt() {
        start()
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        manager.stop()
        assertEquals(listOf("onStart {}", "onPause {}", "onInterruptionBegin {}", "onInterruptionEnd {}"), events.take(4))
        // The listener abandoned on stop is the one registered at start.
        assertEquals(audioManager().lastAudioFocusRequest.listener, audioManager().lastAbandonedAudioFocusListener)
    }
}
