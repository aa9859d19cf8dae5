package com.solmevik.daqiantvpro.bean.request

/** Asks for the user's watched channels. mode: the user's parental lock status. */
data class LiveTvWatchHistoryBody(
    val channel: String,
    val packageName: String,
    val mode: Int,
)
