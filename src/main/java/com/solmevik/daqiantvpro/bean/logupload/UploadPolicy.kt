/*
 * Gson-mapped upload target: file id, host, object key, extra form fields and an expiresAt value.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadPolicy(
    @SerializedName("fileId") val fileId: Long,
    @SerializedName("host") val host: String,
    @SerializedName("key") val key: String,
    @SerializedName("formFields") val formFields: Map<String, String>,
    @SerializedName("expiresAt") val expiresAt: Long,
)
