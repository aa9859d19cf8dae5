package com.solmevik.daqiantvpro.bean

/**
 * A playback error as posted on LiveEventBus "video_upload_error": the URL that failed and the
 * player's error code (digits).
 */
data class ErrorPlayBean(
    val videoUrl: String,
    val errorCode: String
)
