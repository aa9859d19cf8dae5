/*
 * Gson reads the id from "command_id", or from "taskId" when that name appears instead.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadCommand(
    @SerializedName("command_id", alternate = ["taskId"]) val commandId: String,
)
