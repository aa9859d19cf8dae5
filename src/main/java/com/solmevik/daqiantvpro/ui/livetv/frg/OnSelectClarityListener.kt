package com.solmevik.daqiantvpro.ui.livetv.frg

import com.solmevik.daqiantvpro.bean.respon.MovieResult

/** Told which clarity the user chose in the clarity dialog. */
fun interface OnSelectClarityListener {
    fun onSelectClarity(video: MovieResult.VideoBean)
}
