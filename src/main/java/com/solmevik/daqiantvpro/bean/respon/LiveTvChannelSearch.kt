package com.solmevik.daqiantvpro.bean.respon

/** A channel in the channel dialog, with whether the user follows it. */
data class LiveTvChannelSearch(
    var id: Long? = null,
    var name: String? = null,
    var coverImage: String? = null,
    var attentionState: Boolean = false,
    var memberOnly: Boolean? = null,
)
