package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import hf.b_2

/**
 * Kept whole under code shrinking; commandId is the only field and is non-null.
 */
@Keep
data class UploadCommand(
    @b_2("command_id", alternate = ["taskId"]) val commandId: String,
)
