package com.solmevik.daqiantvpro.bean.respon

/** Instant-messaging info of a live channel; the app reads none of it. */
class ImInfoBean
