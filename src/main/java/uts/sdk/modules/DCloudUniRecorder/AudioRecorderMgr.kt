/*
 * Runs one MediaRecorder session at a time and reports each state change through callbacks that
 * default to no-ops until the setters replace them. startRecorder checks the microphone permission
 * and maps the format to an output format and encoder. It then prepares and starts a new recorder,
 * and only after that succeeds stores it with its path, requests transient audio focus and fires
 * startCB. pause, resume and stopRecorder act only while a recorder is held. Every error goes
 * through fail, which wraps a numeric code for errorCB.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaRecorder
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.toLocaleLowerCase
import uts.sdk.modules.DCloudUniRecorder.recorder.RecordOption

/** Records the microphone with MediaRecorder. */
class AudioRecorderMgr {
    /**
     * Null whenever no session is running, which makes pause, resume and stopRecorder return
     * without firing a callback.
     */
    internal var recorder: MediaRecorder? = null
    private var path = ""
    private val empty = emptyMap<String, Any>()
    private var startCB: (Any) -> Unit = {}
    private var pauseCB: (Any) -> Unit = {}
    private var resumeCB: (Any) -> Unit = {}
    private var stopCB: (RecorderManagerOnStopResult) -> Unit = {}
    private var errorCB: (IRecorderManagerFail) -> Unit = {}
    private var interruptionBeginCB: (Any) -> Unit = {}
    private var interruptionEndCB: (Any) -> Unit = {}
    private val context get() = UTSAndroid.getAppContext()
    private val audioManager get() = context.getSystemService(AudioManager::class.java)
    /**
     * Any focus change other than AUDIOFOCUS_GAIN, such as AUDIOFOCUS_LOSS_TRANSIENT, pauses
     * first, so pauseCB fires before interruptionBeginCB; regaining focus does not resume.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            interruptionEndCB(empty)
        } else {
            pause()
            interruptionBeginCB(empty)
        }
    }

    fun setStartCB(cb: (Any) -> Unit) { startCB = cb }
    fun setPauseCB(cb: (Any) -> Unit) { pauseCB = cb }
    fun setResumeCB(cb: (Any) -> Unit) { resumeCB = cb }
    fun setStopCB(cb: (RecorderManagerOnStopResult) -> Unit) { stopCB = cb }
    fun setErrorCB(cb: (IRecorderManagerFail) -> Unit) { errorCB = cb }
    fun setOnInterruptionBegin(cb: (Any) -> Unit) { interruptionBeginCB = cb }
    fun setOnInterruptionEnd(cb: (Any) -> Unit) { interruptionEndCB = cb }

    private fun fail(code: Number) = errorCB(RecorderManagerFailImpl(code))

    fun startRecorder(option: RecordOption) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return fail(1107601)
        }
        // The match ignores case, so "AAC" and "aac" both give AAC_ADTS with AAC, while "mp3"
        // reports 1107605 before any MediaRecorder is built.
        val (outputFormat, encoder) = when (option.options.format!!.toLocaleLowerCase()) {
            "aac" -> MediaRecorder.OutputFormat.AAC_ADTS to MediaRecorder.AudioEncoder.AAC
            "amr" -> MediaRecorder.OutputFormat.AMR_NB to MediaRecorder.AudioEncoder.AMR_NB
            else -> return fail(1107605)
        }
        val mediaRecorder = MediaRecorder(context)
        try {
            mediaRecorder.run {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(outputFormat)
                setAudioEncoder(encoder)
                setOutputFile(option.path)
                // This reports 1107606 but leaves the recorder running and stored.
                setOnErrorListener { _, _, _ -> fail(1107606) }
                prepare()
                start()
            }
        } catch (error: Exception) {
            // A failed setup releases only the new recorder and returns before the fields change.
            mediaRecorder.release()
            return fail(1107604)
        }
        recorder = mediaRecorder
        path = option.path
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        startCB(empty)
    }

    fun pause() {
        // pause() returns Unit rather than null, so the elvis return happens only when recorder is
        // null.
        recorder?.pause() ?: return
        pauseCB(empty)
    }

    fun resume() {
        recorder?.resume() ?: return
        resumeCB(empty)
    }

    fun stopRecorder() {
        val mediaRecorder = recorder ?: return
        // The field is cleared before stopping, so a repeated stop call returns at the null check
        // instead of stopping a released recorder.
        recorder = null
        audioManager.abandonAudioFocus(focusListener)
        mediaRecorder.stop()
        mediaRecorder.release()
        stopCB(RecorderManagerOnStopResult(path))
    }
}
