package com.solmevik.daqiantvpro.bean

import java.io.Serializable

/**
 * A Serializable data holder for one movie, so Java serialization can write it out whole. Only
 * movieId is non-nullable, so any other field may be absent.
 */
data class MovieDataInfo(
    val movieId: Long,
    val movieType: Int?,
    val title: String?,
    val memberLevel: Int?,
    val lastEpisodeCount: Int?,
    val serverTime: Long?,
    val countdownHour: Int?,
    val isFilmWoolUser: Boolean?
) : Serializable
