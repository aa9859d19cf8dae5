package com.solmevik.daqiantvpro.ui.film

/** Something the film player did that the page reacts to, with its value. */
class PlayerEvent(val type: String, val value: Any? = null)
