package com.solmevik.daqiantvpro.bean

import listener.VipFilmListener

/**
 * isForeground defaults to true, and the listener list is both mutable and replaceable.
 */
data class VipFilmListenerBean(
    var pageName: String,
    var listener: MutableList<VipFilmListener>,
    var isForeground: Boolean = true,
)
