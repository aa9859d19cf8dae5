package com.solmevik.daqiantvpro.bean.request

/** The play info of an episode for a signed-in user (film/video). */
data class VideoBody(
    val episodeId: String,
    val movieId: String,
    /** The language id of an audio track that has a video of its own, else null. */
    val fullScreenMode: Long? = null,
    val resolution: Int? = null,
    val userPrivacyLockStatus: Int? = null,
    val vipTime: Long? = null,
    val sha1: String? = null,
    val defaultLanguageId: Long? = null,
    val offline: Boolean? = null,
    val isNewPHone: Boolean? = null,
)

/** The watch position (s) of an episode, reported to the user's watch history. */
data class SaveWatchHistoryBody(
    val time: Int,
    val eid: String,
    val mid: String,
    val sid: Long,
    val network: Int,
    val userId: String?,
    val versionCode: String,
    val spreadId: String?,
    val token: String,
    val deviceId: String,
)

/** A playback error of an episode's stream. */
data class MovieVideoErrorBody(
    val episodeId: String,
    val resolution: String,
    val movieId: String,
    val imei: String,
    val guid: String,
    val clientType: Int,
    val appVersion: String,
    val videoUrl: String,
    val time: String,
    val channel: String,
)

/** A film watched for five minutes or more. */
data class MovieIdBody(val mid: Long, val movieType: Int)

/** A film opened on the detail page. */
data class ReportFilmDataBody(val userId: String, val type: Int, val movieId: Long, val token: String)

/** The start of a signed-in user's playback. */
data class FilmStartPlayBody(
    val channelName: String,
    val deviceNo: String?,
    val emby_id: String,
    val userId: String,
    val token: String,
)

/** Adds a film to the user's list (My List). */
data class LibraryAddBody(val movieId: String, val token: String)

/** Takes a film off the user's list. */
data class LibraryStateBody(val movieId: String, val token: String)

/** Asks, for each list of user groups, whether the user is in one of them. */
data class AdUserGroupBatchBody(val appId: String, val userGroupIds: List<List<Int>>)
