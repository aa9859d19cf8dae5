/*
 * Holds a guid, package name and task id for Gson; the JSON keys match the property names exactly.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadPolicyRequest(
    @SerializedName("guid") val guid: String,
    @SerializedName("packageName") val packageName: String,
    @SerializedName("taskId") val taskId: String,
)
