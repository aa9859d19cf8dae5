package com.solmevik.daqiantvpro.bean

/** The film page's chosen episode: its index in the film's list (-1 for none), its id and the seek (s). */
data class EpisodeSelectedData(val index: Int, val eid: Long, val seek: Int)
