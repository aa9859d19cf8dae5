package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import hf.b_2

/**
 * Kept whole under code shrinking; every field is non-null, so each is a required value.
 */
@Keep
data class UploadPolicy(
    @b_2("fileId") val fileId: Long,
    @b_2("host") val host: String,
    @b_2("key") val key: String,
    @b_2("formFields") val formFields: Map<String, String>,
    @b_2("expiresAt") val expiresAt: Long,
)
