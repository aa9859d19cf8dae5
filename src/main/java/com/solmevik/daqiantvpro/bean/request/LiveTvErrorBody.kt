package com.solmevik.daqiantvpro.bean.request

/** A live stream's playback error, with where it happened (phoneInfo: network type and device model as JSON). */
data class LiveTvErrorBody(
    val channelId: Long,
    val errorCode: Long,
    val channelName: String,
    val phoneInfo: String,
    val token: String?,
    val url: String,
    val userId: String?,
    val deviceModel: String,
    val playQuality: String?,
)
