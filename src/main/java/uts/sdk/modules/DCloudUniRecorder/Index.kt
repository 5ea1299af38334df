/*
 * Shared module state and helpers for the recorder. A factory makes manager instances. The error
 * table maps codes to messages. Defaults cap the format and duration. One top-level
 * AudioRecorderMgr reference is replaced by each new manager, and a helper builds the cache path
 * for each new recording.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.times
import io.dcloud.uts.toLocaleLowerCase
import io.dcloud.uts.toString
import java.io.File

/**
 * Each call builds a new RecorderManagerImpl, whose constructor overwrites RECORDER_MANAGER.
 */
internal val getRecorderManager: () -> RecorderManager = { RecorderManagerImpl() }

val RecorderManagerUniErrorSubject = "uni-recorder";
/**
 * Codes given to RecorderManagerFailImpl must be keys here, because it reads the message with a
 * non-null assertion.
 */
val RecorderManagerUniErrors = Map<Number, String>(
    _uA(
        _uA(1107601, "No microphone permissions."),
        _uA(1107602, "This sample rate is not supported."),
        _uA(1107603, "The sample rate does not match the encoding bitrate."),
        _uA(1107604, "Failed to start."),
        _uA(1107605, "This audio format is not supported."),
        _uA(1107606, "Other errors."),
        _uA(1107607, "Audio interrupted.")
    )
)

val DEFAULT_DURATION: Number = 60000 // default recording duration in ms: 60s
/**
 * 60000 * 10 = 600000 ms; start() lowers any longer duration to this.
 */
val MAX_DURATION: Number = DEFAULT_DURATION * 10; // longest allowed recording duration: 600s
val DEFAULT_FORMAT = "aac";

// 录音实例
internal var RECORDER_MANAGER: AudioRecorderMgr? = null


// State callbacks are accepted but not registered
fun setRecordStateCallback(state: String, cb: Function<*>): Unit {
}

/**
 * Creates the cache subfolder with any missing parents if needed, then returns a path named by the
 * current millisecond time and the lowercased format, such as ".../uni-recorder/12345.aac" for
 * format "AAC".
 */
fun createFile(format: String): String {
    val cacheDir = File(UTSAndroid.getAppCachePath(), "uni-recorder/")
	if(!cacheDir.exists()){
		cacheDir.mkdirs()
	}
	val fileName = "${Date.now().toString(10)}.${format.toLocaleLowerCase()}"
	return "${cacheDir.getPath()}/$fileName"
}
