/*
 * Names the stages an UploadTask can be in; a new task starts in PREPARING.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

@Keep
enum class UploadStage {
    PREPARING,
    READY,
    UPLOADING,
}
