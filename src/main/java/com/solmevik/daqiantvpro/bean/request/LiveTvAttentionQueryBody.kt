package com.solmevik.daqiantvpro.bean.request

/** Asks whether the user follows the channel attentionDel. */
data class LiveTvAttentionQueryBody(
    val channel: String,
    val attentionDel: Long,
)
