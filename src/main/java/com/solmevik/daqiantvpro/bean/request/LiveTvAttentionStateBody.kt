package com.solmevik.daqiantvpro.bean.request

/** Follows (status true) or unfollows the channel targetId. */
data class LiveTvAttentionStateBody(
    val channel: String,
    val targetId: Long,
    val status: Boolean,
)
