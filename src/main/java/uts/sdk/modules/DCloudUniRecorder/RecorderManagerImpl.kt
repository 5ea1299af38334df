/*
 * Implements RecorderManager on the single top-level AudioRecorderMgr, which each new instance
 * replaces at construction. start fills in defaults, creates a cache file, starts recording and
 * schedules an automatic stop after the duration. pause freezes that timer as time left, resume
 * re-arms it, and stop cancels it before stopping the recorder. Event registrations are forwarded
 * only while the recorder reference exists.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.os.SystemClock.uptimeMillis
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.setTimeout
import uts.sdk.modules.DCloudUniRecorder.recorder.RecordOption

internal open class RecorderManagerImpl(): RecorderManager {
    /**
     * -1 means no auto-stop timer is pending; the timer callback resets it to -1 when it fires.
     */
    var timeoutId: Number = -1
    // Auto-stop time; its time left while paused.
    var stopAt: Long = 0
    /**
     * -1 means no frozen timer; a non-negative value is the milliseconds left, saved by pause.
     */
    var left: Long = -1
    init {
        // 获取录音管理器
	    RECORDER_MANAGER = AudioRecorderMgr();
    }
    // 开始录音
    override fun start(options: RecorderManagerStartOptions) {
        if (options.format === null) {
            options.format = DEFAULT_FORMAT;
        }

        if (options.duration === null) {
            options.duration = DEFAULT_DURATION;
        }

        // For example, a duration of 900000 becomes 600000.
        if (options.duration!! > MAX_DURATION) {
            options.duration = MAX_DURATION
        }

        // 设置录音参数
        val recordOption = RecordOption(options, createFile(options.format!!));
        // 开始录音
        RECORDER_MANAGER?.startRecorder(recordOption);
		// Cancels any auto-stop from an earlier start, so only one is pending.
		clearTimeout(timeoutId)
		// Stores the deadline so pause can work out the time left.
		stopAt = uptimeMillis() + options.duration!!.toLong()
		timeoutId = setTimeout(fun(){
			timeoutId = -1
			stop()
		},options.duration!!)
    }
    // 暂停录音
    override fun pause() {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.pause();
			// Only the first pause saves the time left; repeated pauses keep it. For example,
			// pausing 20000 ms into a 60000 ms recording stores 40000.
			if (left < 0) {
				clearTimeout(timeoutId)
				left = stopAt - uptimeMillis()
			}
        }
    }
    // 继续录音
    override fun resume() {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.resume();
			// Re-arms only after a pause froze the timer. For example, left 40000 sets a new
			// deadline 40000 ms from now, and resetting left to -1 stops a second resume from
			// scheduling again.
			if (left >= 0) {
				stopAt = uptimeMillis() + left
				timeoutId = setTimeout(fun(){
					timeoutId = -1
					stop()
				}, left)
				left = -1
			}
        }
    }
    // 停止录音
    override fun stop() {
        if (RECORDER_MANAGER !== null) {
			// Cancelled first so that a manual stop leaves no pending auto-stop.
			clearTimeout(timeoutId)
            try {
                RECORDER_MANAGER!!.stopRecorder();
            } catch (error: Throwable) {
                // After a failure, the reference is cleared, and every manager call does nothing
                // until a new instance is constructed.
                RECORDER_MANAGER = null;
            }
        }
    }
    // onStart
    override fun onStart(options: (result: Any) -> Unit) {
        // A callback registered while RECORDER_MANAGER is null is dropped, not kept for later.
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setStartCB(options);
        }
    }
    // onPause
    override fun onPause(options: (result: Any) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setPauseCB(options);
        }
    }
    // onStop
    override fun onStop(options: (result: RecorderManagerOnStopResult) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setStopCB(
                options
            );
        }
    }
    override fun onFrameRecorded(options: (result: Any) -> Unit) {
        setRecordStateCallback("frameRecorded", options);
    }
    // onError
    override fun onError(options: (result: IRecorderManagerFail) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setErrorCB(options);
        }
    }
    // onResume
    override fun onResume(options: (result: Any) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setResumeCB(options);
        }
    }
    // onInterruptionBegin
    override fun onInterruptionBegin(options: (result: Any) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setOnInterruptionBegin(options);
        }
    }
    // onInterruptionEnd
    override fun onInterruptionEnd(options: (result: Any) -> Unit) {
        if (RECORDER_MANAGER !== null) {
            RECORDER_MANAGER!!.setOnInterruptionEnd(options);
        }
    }
}
