package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import hf.b_2

@Keep
data class UploadTask(
    @b_2("command") val command: UploadCommand,
    @b_2("stage") val stage: UploadStage = UploadStage.PREPARING,
    @b_2("attempt_count") val attemptCount: Int = 0,
    @b_2("last_failure") val lastFailure: LogUploadFailure? = null,
)
