/*
 * Public recording API: start with options, then pause, resume and stop, plus methods that
 * register callbacks for start, pause, stop, frame, error, resume and interruption events.
 * Options, stop results and failures are plain types. A failure takes its subject and message from
 * the module's error table by code.
 */
package uts.sdk.modules.DCloudUniRecorder

interface RecorderManager {
    /**
     * 开始录音
     */
    fun start(options: RecorderManagerStartOptions);

    /**
     * 暂停录音
     */
    fun pause();

    /**
     * 继续录音
     */
    fun resume();

    /**
     * 停止录音
     */
    fun stop();

    /**
     * 录音开始事件
     */
    fun onStart(options: (result: Any) -> Unit);

    /**
     * 录音暂停事件
     */
    fun onPause(options: (result: Any) -> Unit);

    /**
     * 录音停止事件
     */
    fun onStop(options: (result: RecorderManagerOnStopResult) -> Unit);

    /**
     * 已录制完指定帧大小的文件事件
     */
    fun onFrameRecorded(options: (result: Any) -> Unit);

    /**
     * 录音错误事件, 会回调错误信息
     */
    fun onError(options: (result: IRecorderManagerFail) -> Unit);

    /**
     * 录音继续事件
     */
    fun onResume(options: (result: Any) -> Unit);

    /**
     * 录音中断事件
     */
    fun onInterruptionBegin(options: (result: Any) -> Unit);

    /**
     * 录音恢复事件
     */
    fun onInterruptionEnd(options: (result: Any) -> Unit);
}

/**
 * Both fields may be null; start() fills in defaults and caps the duration by writing into this
 * same object.
 */
class RecorderManagerStartOptions(var format: String? = null, var duration: Number? = null)

class RecorderManagerOnStopResult(val tempFilePath: String)

interface IRecorderManagerFail {
    val errSubject: String
    val errCode: Number
    val errMsg: String
}

/**
 * errMsg is looked up in RecorderManagerUniErrors at construction, so errCode must be one of
 * 1107601 to 1107607.
 */
class RecorderManagerFailImpl(override val errCode: Number) : IRecorderManagerFail {
    override val errSubject = RecorderManagerUniErrorSubject
    override val errMsg = RecorderManagerUniErrors[errCode]!!
}
