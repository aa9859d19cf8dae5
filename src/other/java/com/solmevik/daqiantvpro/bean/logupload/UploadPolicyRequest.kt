package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import hf.b_2

@Keep
data class UploadPolicyRequest(
    @b_2("guid") val guid: String,
    @b_2("packageName") val packageName: String,
    @b_2("taskId") val taskId: String,
)
