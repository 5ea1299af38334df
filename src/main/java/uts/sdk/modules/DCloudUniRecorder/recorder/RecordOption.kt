/*
 * Pairs the start options with the file path the recorder writes to.
 */
package uts.sdk.modules.DCloudUniRecorder.recorder

import uts.sdk.modules.DCloudUniRecorder.RecorderManagerStartOptions

class RecordOption(val options: RecorderManagerStartOptions, val path: String)
