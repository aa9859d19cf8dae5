package com.solmevik.daqiantvpro.bean.request

/** Asks for the user's followed channels. mode: the user's parental lock status. */
data class LiveTvAttentionBody(
    val channel: String,
    val packageName: String,
    val mode: Int,
)
