package com.solmevik.daqiantvpro.bean

import account.CountdownCallback

/**
 * Groups a page name with a mutable list of CountdownCallback objects; isForeground defaults to
 * true when omitted.
 */
data class VipFilmListenerBean(
    var pageName: String,
    var listener: MutableList<CountdownCallback>,
    var isForeground: Boolean = true,
)
