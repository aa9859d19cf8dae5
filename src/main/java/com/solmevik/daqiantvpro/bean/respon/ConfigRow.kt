package com.solmevik.daqiantvpro.bean.respon

/** One row of a config group of the video service. */
data class ConfigRow(val key: String? = null, val value: String? = null)
