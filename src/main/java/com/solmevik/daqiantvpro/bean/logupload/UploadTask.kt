/*
 * Pairs an UploadCommand with its current stage, attempt count and last failure; the defaults give
 * a fresh task with no attempts and no failure.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadTask(
    @SerializedName("command") val command: UploadCommand,
    @SerializedName("stage") val stage: UploadStage = UploadStage.PREPARING,
    @SerializedName("attempt_count") val attemptCount: Int = 0,
    @SerializedName("last_failure") val lastFailure: LogUploadFailure? = null,
)
