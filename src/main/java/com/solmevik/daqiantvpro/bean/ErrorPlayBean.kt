package com.solmevik.daqiantvpro.bean

/** A playback error that a player posts on "video_upload_error": the URL and the player's error code. */
data class ErrorPlayBean(val videoUrl: String = "", val errorCode: String = "")
