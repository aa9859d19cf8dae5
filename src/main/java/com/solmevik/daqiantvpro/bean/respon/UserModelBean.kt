package com.solmevik.daqiantvpro.bean.respon

/** The user model of the video service; the app reads the phone app's download link. */
data class UserModelBean(val phoneAppDownloadUrl: String? = null)
