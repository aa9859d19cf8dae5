/*
 * Pairs a trace identifier with an attempt count in an immutable data class.
 */
package com.solmevik.daqiantvpro.widgets.player

data class PlaybackRetryLogContext(
    val traceId: String,
    val attempt: Int
)
