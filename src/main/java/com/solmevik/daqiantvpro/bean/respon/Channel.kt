package com.solmevik.daqiantvpro.bean.respon

/** A live TV channel as a row lists it; equal by content, so lists of channels compare by value. */
data class Channel(
    var coverImage: String? = null,
    var id: Long? = null,
    var name: String? = null,
    var memberOnly: Boolean? = null,
    var categoryId: Long? = null,
    var sort: Int? = null,
)
