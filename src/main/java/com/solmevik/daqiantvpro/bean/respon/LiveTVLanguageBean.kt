package com.solmevik.daqiantvpro.bean.respon

/** A language of the live TV service; value is its id. */
data class LiveTVLanguageBean(
    var value: Long? = null,
    var name: String? = null,
)
