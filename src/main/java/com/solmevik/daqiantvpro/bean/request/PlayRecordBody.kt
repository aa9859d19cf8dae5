package com.solmevik.daqiantvpro.bean.request

/** Records that the user watched the live channel channelId. */
data class PlayRecordBody(val channelId: Long)
