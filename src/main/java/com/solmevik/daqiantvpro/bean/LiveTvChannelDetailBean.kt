package com.solmevik.daqiantvpro.bean

import com.solmevik.daqiantvpro.bean.respon.MovieResult

/**
 * A live channel to play: its stream in each clarity, the headers the stream's server wants, and
 * (set by the app) the channel that played before it.
 */
data class LiveTvChannelDetailBean(
    var id: Long? = null,
    var name: String? = null,
    var videos: List<MovieResult.VideoBean>? = null,
    var headerParameters: HashMap<String, String>? = null,
    var oldChannelId: Long? = null,
)
