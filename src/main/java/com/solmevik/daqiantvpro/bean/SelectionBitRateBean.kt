package com.solmevik.daqiantvpro.bean

/** One bit rate of a live stream, by the name the player lists it under. */
data class SelectionBitRateBean(val trackName: String)
